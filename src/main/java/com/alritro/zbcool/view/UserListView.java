/*
 * Receives pages of users and is asked to open one user's detail.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;

import java.util.List;

/**
 * Callback interface for UserListActivity
 */
public interface UserListView {

    public void onUserListUpdate(List<User> list, Page page);

    public void navigateToUserDetail(User user);
}
