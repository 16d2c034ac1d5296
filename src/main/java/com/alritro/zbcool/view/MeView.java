package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.User;

/**
 * User login register callback function
 */
public interface MeView {

    public void onMeUpdate(boolean isSuccess, User user);

    public void onSigned(User user);
}
