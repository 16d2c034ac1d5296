/*
 * Transport contract that Airport forwards to; each implementation wraps one HTTP library.
 */
package com.obtalio.lib.airport;

public interface IPlane {
    public ApResponse sendSync(ApRequest apRequest);
    public void sendAsync(ApRequest apRequest, ApCallback apCallback);
    public void cancel(ApRequest apRequest);
    public void cancelAll(Object tag);
}
