/*
 * Runs keyword autocomplete searches against the server's auto_search endpoint, for either
 * products or brands, and hands the parsed results to the SearchView. getGearList and getBrandList
 * differ only in the for= parameter of the URL they build. Both go through getListFromNet, which
 * sends the request asynchronously and, in the callback, pulls the "items" array out of the
 * response and decodes it into SearchResult objects. The callback picks the view method by
 * inspecting the URL it captured, so the two searches share one code path.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.bean.SearchResult;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.SearchView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter {

    private Context mContext;
    private SearchView mView;

    public SearchPresenter(Context context, SearchView view) {
        this.mContext = context;
        this.mView = view;
    }

    public void getGearList(String keyword) {
        // Builds, for example, host + "/auto_search?for=products&q=" followed by the encoded
        // keyword; the "for=products" text is what later routes the result to onSearchGearDone.
        final String url = ZBCoolApi.getHost() + "/auto_search?for=products&q=" + NetUtils.urlEncodeStr(keyword);
        getListFromNet(url);
    }

    public void getBrandList(String keyword) {
        final String url = ZBCoolApi.getHost() + "/auto_search?for=brands&q=" + NetUtils.urlEncodeStr(keyword);
        getListFromNet(url);
    }

    public void getListFromNet(final String url) {
        Log.e("MARR", "url:" + url);
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);
                // Stays null if the body is not a JSON object, and optString gives an empty string
                // when "items" is missing; Gson returns null for both, so the view then receives a
                // null list rather than an exception.
                String dataJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    dataJsonStr = jo.optString("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                List<SearchResult> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<SearchResult>>() {
                }.getType());
                // the request url tells which kind of search this result belongs to
                if(url.contains("for=brands")){
                    mView.onSearchBrandDone(dataList);
                }else if(url.contains("for=products")){
                    mView.onSearchGearDone(dataList);
                }
            }
        });
    }

}
