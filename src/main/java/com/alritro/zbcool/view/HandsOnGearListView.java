/*
 * Receives a page of gear items with its links, and is asked to open one item's detail.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.Page;

import java.util.List;

/**
 * Callback interface for HandsOnGearListFragment
 */
public interface HandsOnGearListView {

    public void onHandsOnGearListUpdate(List<HandsOnGear> gearList, Page page, List<Link> links);

    public void navigateHandsOnGearDetail(HandsOnGear gear);
}
