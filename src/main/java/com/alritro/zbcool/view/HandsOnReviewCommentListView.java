/*
 * Receives pages of review comments, both on loading and, with a success flag, after commenting.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Callback interface for HandsOnReviewCommentListFragment
 */
public interface HandsOnReviewCommentListView {

    public void onHandsOnReviewCommentDone(boolean isSuccess, List<HandsOnReviewComment> list, Page page);

    public void onHandsOnReviewCommentListUpdate(List<HandsOnReviewComment> list, Page page);
}
