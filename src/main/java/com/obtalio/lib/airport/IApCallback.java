/*
 * Receives the outcome of an asynchronous request from a plane.
 */
package com.obtalio.lib.airport;

public interface IApCallback {
    public void onResponse(ApRequest apRequest, ApResponse apResponse);
    public void onFailure(ApRequest apRequest, Exception e);
    public void onTimeout(ApRequest apRequest);
}
