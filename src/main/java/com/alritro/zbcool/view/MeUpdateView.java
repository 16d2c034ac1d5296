/*
 * Receives the updated user on success, while failure passes nothing.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.User;

/**
 * User update callback function
 */
public interface MeUpdateView {

    public void onUpdateSuccess(User user);

    public void onUpdateFail();
}
