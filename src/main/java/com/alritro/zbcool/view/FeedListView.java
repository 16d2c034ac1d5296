/*
 * Receives pages of feeds and the list of feed topics, and is asked to navigate to a feed, the
 * post screen, login or a user.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;

import java.util.List;

/**
 * Callback interface for FeedListActivity and FeaturedFeedListFragment and AttentionFeedListFragment
 */
public interface FeedListView {

    /**
     * Page holds the paging state that goes with the list.
     */
    public void onFeedListUpdate(List<Feed> list, Page page);

    public void onFeedTopicListUpdate(List<FeedTopic> list);

    public void navigateToFeedDetail(Feed feed);

    public void navigateToFeedPost();

    public void navigateToLogin();

    public void navigateToUser(User user);
}
