/*
 * Fetches scene and category lists from the server and passes each to the view. Each fetch sends a
 * request to the given URL asynchronously. The callback decodes the body, takes its "items" field
 * as a JSON string, and turns it into a typed list with Gson before calling the matching view
 * method. The two fetches share only the view reference and keep no other state, so they can be
 * called in any order.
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
import com.alritro.zbcool.bean.GearCategory;
import com.alritro.zbcool.bean.GearScene;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.GearCategoryListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GearCategoryListPresenter {
    private Context mContext;
    private GearCategoryListView mView;

    public GearCategoryListPresenter(Context context, GearCategoryListView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Builds the scenes URL from the configured host, so a host of "h" gives "h/scenes". No token
     * is attached to this request.
     */
    public void getSceneList() {
        String url = ZBCoolApi.getHost() + "/scenes";
        getSceneListFromNet(url);
    }

    public void getSceneListFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                // The body bytes are decoded with the platform default charset, and the whole body
                // is logged at error level.
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);
                String dataJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // optString gives an empty string when "items" is absent. If the body is not a
                    // JSON object, dataJsonStr stays null.
                    dataJsonStr = jo.optString("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // Gson returns null for a null or empty string, so the view can be given a null
                // list instead of an empty one.
                List<GearScene> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<GearScene>>() {
                }.getType());
                mView.onSceneListUpdate(dataList);
            }
        });
    }

    /**
     * Works the same way as the scene fetch but decodes GearCategory items. The caller must supply
     * the complete URL, because this class never builds a category URL.
     */
    public void getCategoryListFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);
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
                List<GearCategory> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<GearCategory>>() {
                }.getType());
                mView.onCategoryListUpdate(dataList);
            }
        });
    }
}
