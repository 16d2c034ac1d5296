// Stand-in for AMap search's SuggestionCity (the served versions lack what the app uses; see PoiSearch).
package com.amap.api.services.core;

public class SuggestionCity {
    private final String mCityName;

    public SuggestionCity(String cityName) {
        mCityName = cityName;
    }

    public String getCityName() {
        return mCityName;
    }
}
