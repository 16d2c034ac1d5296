/*
 * Receives the message list with its paging state, both after loading and after a successful post,
 * and the error when a post fails.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Message;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.ZBCoolError;

import java.util.List;

/**
 * Callback interface for ConversationDetailActivity
 */
public interface ConversationDetailView {

    public void onMessageListUpdate(List<Message> list, Page page, String postMessageUrl);

    public void onMessagePostSuccess(List<Message> list, Page page);

    public void onMessagePostFail(ZBCoolError error);
}
