/*
 * Receives a feed and its comments, and the outcome of comment, like and delete actions on it.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedComment;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Callback interface for FeedDetailActivity
 */
public interface FeedDetailView {

    public void onFeedUpdate(Feed feed);

    public void onFeedCommentDone(boolean isSuccess, List<FeedComment> list, Page page);

    public void onFeedCommentListUpdate(List<FeedComment> list, Page page);

    /**
     * Passes the feed alongside the success flag.
     */
    public void onFeedLikeDone(boolean isSuccess, Feed feed);

    public void onFeedDeleteDone(boolean isSuccess);
}
