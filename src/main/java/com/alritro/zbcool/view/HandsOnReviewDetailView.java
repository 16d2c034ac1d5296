/*
 * Receives everything the review detail shows in one call: the review, its gear, its links and its
 * recent comments.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.Link;

import java.util.List;

/**
 * Callback interface for HandsOnReviewDetailActivity
 */
public interface HandsOnReviewDetailView {

    /**
     * All four values arrive together, so there is no partial update.
     */
    public void onHandsOnReviewDetailUpdate(HandsOnReview review,
                                            HandsOnGear gear, List<Link> links,
                                            List<HandsOnReviewComment> recentComment);
}
