// Stand-in for AMap search's PoiResult (the served versions lack what the app uses; see PoiSearch).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query mQuery;
    private final int mCount;
    private final ArrayList<PoiItem> mPois;
    private final List<SuggestionCity> mSuggestionCities;

    PoiResult(PoiSearch.Query query, int count, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCities) {
        mQuery = query;
        mCount = count;
        mPois = pois;
        mSuggestionCities = suggestionCities;
    }

    public PoiSearch.Query getQuery() {
        return mQuery;
    }

    public int getPageCount() {
        return (mCount + mQuery.getPageSize() - 1) / mQuery.getPageSize();
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }

    public List<SuggestionCity> getSearchSuggestionCitys() {
        return mSuggestionCities;
    }
}
