/*
 * Receives pages of notifications and is asked to open one notification's detail.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Notification;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Callback interface for NotificationListActivity
 */
public interface NotificationListView {

    /**
     * Page holds the paging state for the list.
     */
    public void onNotificationListUpdate(List<Notification> list, Page page);

    public void navigateToNotificationDetail(Notification notification);
}
