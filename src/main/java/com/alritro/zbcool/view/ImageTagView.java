/*
 * Receives a finished image tag, through one method per tag kind or through the general onTagged.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.FeedImageTag;

public interface ImageTagView {

    public void onBrandTagged(FeedImageTag tag);

    public void onGearTagged(FeedImageTag tag);

    public void onTextTagged(FeedImageTag tag);

    public void onLocationTagged(FeedImageTag tag);

    public void onTagged(FeedImageTag tag);
}
