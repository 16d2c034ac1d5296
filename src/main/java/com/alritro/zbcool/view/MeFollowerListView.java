/*
 * Receives a page of users, and the user returned after a follow action.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;

import java.util.List;

/**
 * Callback interface for MeFollowerListActivity
 */
public interface MeFollowerListView {

    public void onMeFocusList(List<User> users, Page page);

    public void onFollowDone(User resultUser);
}
