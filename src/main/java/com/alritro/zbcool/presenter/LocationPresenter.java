/*
 * Finds the user's city from an IP lookup service and searches points of interest through the AMap
 * search library. The city lookup sends a fixed request and decodes the whole body into one bean
 * for the view. The point search builds a query, registers a listener on a new PoiSearch, and
 * starts it asynchronously. The listener passes a result to the view only when the result code is
 * 0 and the result belongs to the same query object.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.zbcool.bean.Sogou;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.LocationView;

import java.util.List;

public class LocationPresenter {
    private Context mContext;
    private LocationView mView;

    public LocationPresenter(Context context, LocationView view) {
        mContext = context;
        mView = view;
    }

    public void getCity() {
        // The city comes from the caller's IP address, not from device location.
        getCityFromSogou();
    }


    private void getCityFromSogou() {
        ApRequest apReq = new BaseApRequest();
        // The request carries no token or parameters from the caller. The whole response body is
        // the bean, with no wrapping field to unpack.
        apReq.setUrl("http://api.go2map.com/engine/api/ipcity/json?contenttype=UTF-8");
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "resStr:  " + respStr);
                Gson gson = new Gson();
                // If the body is empty, Gson gives null, and the view receives null.
                Sogou sogou = gson.fromJson(respStr, Sogou.class);

                mView.onCityUpdate(sogou);
            }
        });
    }

    public void getPoi(String query) {
        // Searches the whole country, because the empty city means no area limit, and always asks
        // for page 0.
        getPoiFromAmap(query, "", "", 0);
    }

    private void getPoiFromAmap(String query, String cat, String city, int offset) {
        final PoiSearch.Query query1 = new PoiSearch.Query(query, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // At most 10 items come back per page. The offset is used as the page number, not as an
        // item index.
        query1.setPageSize(10);// 设置每页最多返回多少条poiitem
        query1.setPageNum(offset);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(mContext, query1);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                Log.e("marrdebug", "收到poi:" + rCode);

                // Any result code other than 0 is treated as a failure and dropped without telling
                // the view.
                if (rCode != 0) return;//失败
                if (poiResult == null) return;//失败

                if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                    // Compares the result's query with this search's own query, so a result that
                    // does not match the request is not passed to the view.
                    if (poiResult.getQuery().equals(query1)) {// 是否是同一条
                        mView.onPoiUpdate(poiResult);
                        int pageCount = poiResult.getPageCount();
                        List poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
                        List<SuggestionCity> suggestionCities = poiResult
                                .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键词相关的城市

                        if (poiItems != null && poiItems.size() > 0) {

                        } else if (suggestionCities != null
                                && suggestionCities.size() > 0) {

                        } else {
                        }
                    } else {
                    }
                }
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

            }
        });
        // The search runs asynchronously, so getPoi returns before any result arrives.
        poiSearch.searchPOIAsyn();// 异步poi查询
    }
}
