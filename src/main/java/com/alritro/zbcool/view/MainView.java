/*
 * Receives version check results and a notification count, and is asked to start an Intent, go
 * back or open login.
 */
package com.alritro.zbcool.view;

import android.content.Intent;

import com.alritro.zbcool.bean.Version;

/**
 * Callback interface for MainActivity
 */
public interface MainView {

    public void navigateTo(Intent intent);

    public void onVersionCheck(Version version);

    public void onMeNotificationCheck(int size);

    public void navigateBack();

    public void navigateLogin();
}
