package com.alritro.zbcool.view;

/**
 * Callback interface for HandsOnApplyInformationInputActivity
 */
public interface HandsOnApplyInformationInputView {

    public void onVerifiedCheckDone(boolean success);
}
