/*
 * Receives the result of an image load; onSuccess must be implemented, while onFailure does
 * nothing unless overridden.
 */
package com.obtalio.lib.birdman;

import android.graphics.Bitmap;

public abstract class BmCallback {
    public abstract void onSuccess(BmRequest bmRequest, Bitmap bitmap);
    public void onFailure(BmRequest bmRequest, Exception e) {
    }
}
