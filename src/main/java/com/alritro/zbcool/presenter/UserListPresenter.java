/*
 * Loads one page of users from a URL supplied by the caller, adding no token, and gives the list
 * and its paging info to a UserListView. The asynchronous callback ignores failed responses, reads
 * the "users" and "page" fields, and decodes them with Gson into User objects and a Page.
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
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.UserListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListPresenter {
    private Context mContext;
    private UserListView mView;

    public UserListPresenter(Context context, UserListView view) {
        this.mContext = context;
        this.mView = view;
    }

    public void getUserListOfHandsOnGear(HandsOnGear handsOnGear){
    }

    public void getUserListOfHandsOnGearFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        // The URL is used exactly as passed, so any token or paging parameters must already be in
        // it.
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                // A non-success status ends the callback before the body is read, so nothing is
                // logged or shown.
                if (!response.isSuccessful()) {
                    return;
                }
                String respStr = new String(response.getBody());
                Log.e("MARR", "FEED resStr:  " + respStr);
                String dataJsonStr=null;
                String pageJsonStr=null;
                try {
                    JSONObject jo=new JSONObject(respStr);
                    dataJsonStr = jo.optString("users");
                    pageJsonStr = jo.optString("page");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object skips the view update entirely.
                    return;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                // An absent field yields an empty string from optString, which Gson decodes to
                // null, so page or dataList may be null when the view is called.
                Page page=gson.fromJson(pageJsonStr, Page.class);
                List<User> dataList=gson.fromJson(dataJsonStr, new TypeToken<List<User>>() {
                }.getType());
                mView.onUserListUpdate(dataList, page);
            }
        });
    }
}
