/*
 * Reports sign-in and sign-up results with a message and sign-out with the user, and is asked to
 * navigate.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.User;

public interface SignView {

    public void onSignIn(boolean isSuccess, String msg);

    public void onSignOut(User user);

    public void onSignUp(boolean isSuccess, String msg);

    public void navigateLogin();

    public void navigateUserFeedList();
}
