/*
 * Reports image picking, cropping and tagging back to the view, plus whether posting succeeded.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.FeedImage;

import java.util.List;

/**
 * Callback interface for FeedPostActivity
 */
public interface FeedPostView {

    public void onImageSelected(String path);

    /**
     * A multi-select arrives as FeedImage objects, while a single select arrives as a path.
     */
    public void onMultiImageSelected(List<FeedImage> list);

    public void onImageCroped(String image);

    public void onImageTagged(FeedImage image);

    public void navigateBack();

    public void onFeedPostEnd(boolean success);
}
