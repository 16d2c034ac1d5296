/*
 * Reports the outcome of a share: success names the platform, otherwise failure or cancellation.
 */
package com.alritro.belt;

public interface ShareCallBack {
    public void onSuccess(Belt.SNS sns);
    void onFail();
    void onCancel();
}
