/*
 * Loads one page of reviews from a URL the caller supplies. The request goes out unchanged, and
 * the callback decodes the "items" and "page" fields with Gson before passing the list and the
 * page to the view. The class keeps no state besides the context and the view.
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
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.HandsOnReviewListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsOnReviewListPresenter {
    private Context mContext;
    private HandsOnReviewListView mView;

    public HandsOnReviewListPresenter(Context context, HandsOnReviewListView view) {
        mContext = context;
        mView = view;
    }

    public void getHandsOnReviewList(HandsOnGear handsOnGear) {
    }

    /**
     * The caller must supply the complete URL, including any token, because nothing is added or
     * encoded here.
     */
    public void getHandsOnReviewListFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "FEED resStr:  " + respStr);
                String dataJsonStr = null;
                String pageJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // optString gives "" for a missing key. If the body is not a JSON object, both
                    // strings stay null.
                    dataJsonStr = jo.optString("items");
                    pageJsonStr = jo.optString("page");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                List<HandsOnReview> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<HandsOnReview>>() {
                }.getType());
                Page page = gson.fromJson(pageJsonStr, Page.class);

                // The list and the page may each be null, and the view is called once per
                // response.
                mView.onHandsOnReviewListUpdate(dataList, page);
            }
        });
    }
}
