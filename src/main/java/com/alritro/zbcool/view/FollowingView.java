/*
 * Receives the follow state for the button and whether a request succeeded.
 */
package com.alritro.zbcool.view;

/**
 * Callback interface for UserDetailActivity
 */
public interface FollowingView {

    public void changeFollowingButton(boolean following);

    public void onResponse(boolean success);
}
