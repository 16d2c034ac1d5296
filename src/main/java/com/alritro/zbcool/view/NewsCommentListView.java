/*
 * Receives pages of news comments, and the outcome of commenting as a bare success flag.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.NewsComment;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Callback interface for NewsCommentListActivity
 */
public interface NewsCommentListView {

    public void onNewsCommentListUpdate(List<NewsComment> list, Page page);

    public void onNewsCommentDone(boolean isSuccess);
}
