/*
 * Builds an image request for an ImageView, sized from the view's current width and height, with
 * one default drawable for both error and placeholder.
 */
package com.alritro.zbcool.vendor;

import android.widget.ImageView;

import com.obtalio.lib.birdman.BmRequest;
import com.alritro.zbcool.R;

public class BaseBirdmanRequest extends BmRequest {

    public BaseBirdmanRequest(String key, ImageView target) {
        super(key, target);
        // A view that has not been laid out yet reports zero for both.
        this.width = target.getWidth();
        this.height = target.getHeight();
        this.errorRes = R.drawable.ic_default_320x320;
        this.placeholderRes = R.drawable.ic_default_320x320;
    }
}
