/*
 * Receives AMap POI search results, and a city as a Sogou bean.
 */
package com.alritro.zbcool.view;

import com.amap.api.services.poisearch.PoiResult;
import com.alritro.zbcool.bean.Sogou;

/**
 * Callback interface for LocationPicker
 */
public interface LocationView {

    public void onPoiUpdate(PoiResult poiResult);

    public void onCityUpdate(Sogou city);
}
