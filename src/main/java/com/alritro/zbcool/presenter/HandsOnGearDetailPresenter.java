/*
 * Loads the detail of one hands-on product and the links that come with it. The product's href
 * becomes the request URL, and a token is attached unless the URL already has one. The callback
 * takes the "handsonproduct" and "links" fields of the body, decodes them with Gson, and passes
 * both to the view in a single call. The class holds no state beyond the context and view.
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
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.HandsOnGearDetailView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsOnGearDetailPresenter {
    private Context mContext;
    private HandsOnGearDetailView mView;

    public HandsOnGearDetailPresenter(Context context, HandsOnGearDetailView view) {
        mContext = context;
        mView = view;
    }

    public void getHandsOnGearDetail(HandsOnGear handsOnGear) {
        // The product's own href is used as the detail URL, so handsOnGear and its href must be
        // non-null.
        String url = handsOnGear.href;
        getHandsOnGearDetailFromNet(url);
    }

    public void getHandsOnGearDetailFromNet(String url) {
        String newUrl = url;
        // A URL that already has "?token=" is passed whole to NetUtils.urlEncode. Otherwise
        // "?token=" and the token, encoded with urlEncodeStr, are appended. For example, "…/p/1"
        // becomes "…/p/1?token=" followed by the encoded token.
        if (newUrl.contains("?token=")) {
            newUrl = NetUtils.urlEncode(newUrl);
        } else {
            newUrl += "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken());
        }
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(newUrl);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "FEED resStr:  " + respStr);
                String dataJsonStr = null;
                String linkJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // A missing key gives "", which Gson decodes to null. A body that is not a
                    // JSON object leaves both strings null.
                    dataJsonStr = jo.optString("handsonproduct");
                    linkJsonStr = jo.optString("links");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                HandsOnGear handsOnGear = gson.fromJson(dataJsonStr, HandsOnGear.class);
                List<Link> linkList = gson.fromJson(linkJsonStr, new TypeToken<List<Link>>() {
                }.getType());

                // Either argument may be null, so the view must handle a missing product or a
                // missing link list.
                mView.onHandsOnGearDetailUpdate(handsOnGear, linkList);
            }
        });
    }
}
