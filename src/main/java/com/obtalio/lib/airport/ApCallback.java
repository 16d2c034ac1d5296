/*
 * Lets callers implement only onResponse; failure and timeout notifications are ignored unless
 * overridden.
 */
package com.obtalio.lib.airport;

public abstract class ApCallback implements IApCallback {
    public abstract void onResponse(ApRequest apRequest, ApResponse apResponse);
    public void onTimeout(ApRequest apRequest) {
    }
    public void onFailure(ApRequest apRequest, Exception e) {
    }
}
