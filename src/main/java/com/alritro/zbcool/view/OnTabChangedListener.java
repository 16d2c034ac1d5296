package com.alritro.zbcool.view;

/**
 * Callback interface for notify HomeActivity that is current tab page was changed
 */
public interface OnTabChangedListener {

    public void onTabChanged(int index);
}
