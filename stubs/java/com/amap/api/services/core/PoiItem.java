// Stand-in for AMap search's PoiItem (the served versions lack what the app uses; see PoiSearch).
package com.amap.api.services.core;

public class PoiItem {
    private final String mTitle;

    public PoiItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
