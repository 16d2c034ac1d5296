/*
 * Receives search results as SearchResult lists, with separate callbacks for gear searches and for
 * brand searches.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.SearchResult;

import java.util.List;

/**
 * Callback interface for SearchGearActivity
 */
public interface SearchView {

    public void onSearchGearDone(List<SearchResult> list);

    public void onSearchBrandDone(List<SearchResult> list);
}
