/*
 * Receives pages of VoteUser entries but navigates with a plain User, so the two types differ.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.bean.VoteUser;

import java.util.List;

/**
 * Callback interface for VoteUserListActivity
 */
public interface VoteUserListView {

    public void onUserListUpdate(List<VoteUser> list, Page page);

    public void navigateToUserDetail(User user);
}
