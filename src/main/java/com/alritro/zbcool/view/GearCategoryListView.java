/*
 * Receives the gear scene and category lists, and is asked to open a category or the login screen.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.GearCategory;
import com.alritro.zbcool.bean.GearScene;

import java.util.List;

/**
 * Callback interface for GearCategoryListFragment
 */
public interface GearCategoryListView {

    public void onSceneListUpdate(List<GearScene> list);

    public void onCategoryListUpdate(List<GearCategory> list);

    public void navigateCategoryDetail(GearCategory category);

    public void navigateLogin();
}
