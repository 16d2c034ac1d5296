/*
 * Fetches two things for the main screen and hands each result to the MainView: the app-update
 * info and the signed-in user's notification count. Each public method builds a BaseApRequest,
 * sends it through Airport.sendAsync and parses the reply inside the callback, so results reach
 * the view later and never as a return value. The version check sends no token, while the
 * notification address first goes through UrlUtils.updateHrefWithToken with the held Context.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.zbcool.bean.Version;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.MainView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter {
    private Context mContext;
    private MainView mView;

    public MainPresenter(Context context, MainView mainView) {
        mContext = context;
        mView = mainView;
    }

    /**
     * The update reply nests the Android version data under the "android" key, and that inner JSON
     * text is then bound to Version by Gson.
     */
    public void getVersionFromNet() {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(ZBCoolApi.getHost() + "/update");
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                String dataJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // optString yields an empty string rather than an exception when the key is
                    // absent.
                    dataJsonStr = jo.optString("android");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // If the reply is not a JSON object, dataJsonStr stays null, and Gson returns null
                // for null input, so the view can be handed a null Version.
                Version version = gson.fromJson(dataJsonStr, Version.class);
                mView.onVersionCheck(version);
            }
        });
    }

    public void getMeNotificationCountFromNet() {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(UrlUtils.updateHrefWithToken(mContext, ZBCoolApi.getHost() + "/notifications/count"));
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                try {
                    // getInt throws JSONException when "count" is missing or not a number, and in
                    // that case the view is not called at all.
                    mView.onMeNotificationCheck(new JSONObject(new String(response.getBody())).getInt("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
