/*
 * Receives the user to show, and is asked to open a conversation with that user.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.User;

/**
 * Callback interface for UserDetailActivity
 */
public interface UserView {

    public void onUserUpdate(User user);

    public void navigateToConversationDetail(User user);
}
