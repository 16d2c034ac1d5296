/*
 * Receives a gear item with its links, and is asked to open the gear's user list, reviews,
 * description or apply screen.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;

import java.util.List;

/**
 *
 * Callback interface for HandsOnGearDetailActivity
 */
public interface HandsOnGearDetailView {

    public void onHandsOnGearDetailUpdate(HandsOnGear gear, List<Link> link);

    /**
     * Each of these two navigations is overloaded to take either an href string or the gear.
     */
    public void navigateToUserListOfHandsOnGear(String href);

    public void navigateToUserListOfHandsOnGear(HandsOnGear gear);

    public void navigateToHandsOnReviewList(HandsOnGear gear);

    public void navigateToHandsOnReviewList(String href);

    public void navigateToHandsOnGearDescription(HandsOnGear gear);

    public void navigateToHandsOnApply(HandsOnGear gear);
}
