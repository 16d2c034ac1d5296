/*
 * Receives a page of conversations and is asked to open one of them.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Conversation;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Callback interface for ConversationListActivity
 */
public interface ConversationListView {

    /**
     * Page carries the paging state that goes with the list.
     */
    public void onConversationListUpdate(List<Conversation> conversations, Page page);

    public void navigateToConversationDetail(Conversation conversation);
}
