/*
 * Receives pages of reviews and is asked to open a review's detail.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Call back interface for HandsOnReviewListFragment
 */
public interface HandsOnReviewListView {

    public void navigateToReviewDetail(HandsOnReview review);

    /**
     * Page holds the paging state for the list.
     */
    public void onHandsOnReviewListUpdate(List<HandsOnReview> list, Page page);
}
