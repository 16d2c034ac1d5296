/*
 * Loads one page of hands-on products, together with paging data and links. The default URL comes
 * from the configured host, and any URL is passed through UrlUtils.updateHrefWithToken before it
 * is sent. The callback pulls the "items", "page" and "links" fields as JSON strings, decodes each
 * with Gson, and hands all three to the view in one call. Other pages can be loaded by passing
 * their URL to the same fetch method.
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
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.HandsOnGearListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsOnGearListPresenter {
    private Context mContext;
    private HandsOnGearListView mView;

    public HandsOnGearListPresenter(Context context, HandsOnGearListView view) {
        mContext = context;
        mView = view;
    }

    public void getHandsOnGearList() {
        // The first page is host plus "/handson/products", so a host of "h" gives
        // "h/handson/products".
        String url = ZBCoolApi.getHost() + "/handson/products";
        getHandsOnGearListFromNet(url);
    }

    public void getHandsOnGearListFromNet(String url) {
        // The token is added by UrlUtils instead of being appended here, so the result depends on
        // what that helper does with the URL.
        String newUrl = UrlUtils.updateHrefWithToken(mContext, url);
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(newUrl);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "FEED resStr:  " + respStr);
                String dataJsonStr = null;
                String pageJsonStr = null;
                String linkJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // Each field is read independently, so a response without "page" still yields
                    // items and links.
                    dataJsonStr = jo.optString("items");
                    pageJsonStr = jo.optString("page");
                    linkJsonStr = jo.optString("links");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                List<HandsOnGear> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<HandsOnGear>>() {
                }.getType());
                // Page is decoded as a single object, not a list. An empty or missing field gives
                // null.
                Page page = gson.fromJson(pageJsonStr, Page.class);
                List<Link> linkList = gson.fromJson(linkJsonStr, new TypeToken<List<Link>>() {
                }.getType());

                // Any of the three arguments can be null when its field is absent or the body did
                // not parse.
                mView.onHandsOnGearListUpdate(dataList, page, linkList);
            }
        });
    }
}
