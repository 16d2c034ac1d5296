/*
 * Loads one page of notifications for a NotificationListView. The given href gets the user's token
 * through UrlUtils.updateHrefWithToken before an asynchronous request, and the reply's
 * "notifications" and "page" entries become a List<Notification> and a Page passed together to
 * onNotificationListUpdate. The same method serves the first page and later ones, because the
 * caller supplies the address.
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
import com.alritro.zbcool.bean.Notification;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.NotificationListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListPresenter {
    private Context mContext;
    private NotificationListView mView;

    public NotificationListPresenter(Context mContext, NotificationListView mView) {
        this.mContext = mContext;
        this.mView = mView;
    }


    public void getNotificationListFromNet(String href) {
        String newUrl = UrlUtils.updateHrefWithToken(mContext, href);

        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(newUrl);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);

                String dataJsonStr = null;
                String pageJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // The list sits under "notifications", not the "items" key the other list
                    // replies use.
                    dataJsonStr = jo.optString("notifications");
                    pageJsonStr = jo.optString("page");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                List<Notification> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<Notification>>() {
                }.getType());
                Page page = gson.fromJson(pageJsonStr, Page.class);
                // If the reply is not a JSON object, both strings stay null and the view receives
                // null for list and page.
                mView.onNotificationListUpdate(dataList, page);
            }
        });
    }
}
