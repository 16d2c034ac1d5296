package com.alritro.zbcool.view;

/**
 * Common view method
 */
public interface BaseView {

    public void toggleProgressBar(boolean show);
}
