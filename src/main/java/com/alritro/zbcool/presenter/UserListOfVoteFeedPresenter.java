/*
 * Fetches one page of users who voted on a feed and passes them, with paging info, to a
 * VoteUserListView. getUserListOfVoteFeedFromNet adds the signed-in user's token from SignAnt to
 * the given URL and sends it asynchronously. It decodes the response's "users" array into VoteUser
 * objects and its "page" object into a Page. Failed requests and bodies that are not JSON end
 * without any view callback.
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
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.VoteUser;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.VoteUserListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListOfVoteFeedPresenter {
    private Context mContext;
    private VoteUserListView mView;

    public UserListOfVoteFeedPresenter(Context context, VoteUserListView view) {
        this.mContext = context;
        this.mView = view;
    }

    public void getUserListOfVoteFeed(HandsOnGear handsOnGear){
    }

    public void getUserListOfVoteFeedFromNet(String url) {
        // append the user token as a query parameter
        StringBuilder stringBuilder = new StringBuilder(url);
        // Picks the separator by whether a query already exists: "/votes" becomes
        // "/votes?token=abc", and "/votes?page=2" becomes "/votes?page=2&token=abc".
        if (stringBuilder.indexOf("?") != -1) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append("token=");
        stringBuilder.append(NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken()));

        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(stringBuilder.toString());
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                // A failed status ends here silently; the body is neither read nor logged.
                if (!response.isSuccessful()) {
                    return;
                }
                String respStr = new String(response.getBody());
                Log.e("MARR", "DATA resStr:  " + respStr);
                String dataJsonStr=null;
                String pageJsonStr=null;
                try {
                    JSONObject jo=new JSONObject(respStr);
                    dataJsonStr = jo.optString("users");
                    pageJsonStr = jo.optString("page");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here means a non-JSON body never reaches the view, whereas a
                    // NullPointerException is only logged and decoding continues.
                    return;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                // If "page" or "users" is missing, optString gives an empty string, which Gson
                // turns into null, so the view can receive null values.
                Page page=gson.fromJson(pageJsonStr, Page.class);
                List<VoteUser> dataList=gson.fromJson(dataJsonStr, new TypeToken<List<VoteUser>>() {
                }.getType());
                mView.onUserListUpdate(dataList,page);
            }
        });
    }
}
