/*
 * Loads pages of a user list for the follow screen and sends follow requests, reporting both to a
 * MeFollowerListView. getMeFollowList turns a reply of the form {items, page} into a List<User>
 * and a Page, and updateMeFollowList continues from page.next or shows a toast when there is no
 * next link. postFollow posts to the chosen user's following_href and passes the returned User to
 * onFollowDone. Every request goes out asynchronously through Airport.sendAsync, so all results
 * arrive through view callbacks.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.MeFollowerListView;

import java.util.List;

import org.json.JSONObject;

public class MeFollowListPresenter {
    private Context context;
    private MeFollowerListView meFocusListView;

    public MeFollowListPresenter(Context context, MeFollowerListView meFocusListView) {
        this.context = context;
        this.meFocusListView = meFocusListView;
    }

    /**
     * The token is added to the given address here, so callers pass a full URL without it.
     */
    public void getMeFollowList(String meFocusUrl) {
        ApRequest apRequest = new BaseApRequest();
        apRequest.setUrl(UrlUtils.updateHrefWithToken(context, meFocusUrl));
        Airport.sendAsync(apRequest, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String json = new String(response.getBody());
                String itemsJson = "", pageJson = "";
                try {
                    JSONObject object = new JSONObject(json);
                    itemsJson = object.optString("items");
                    pageJson = object.optString("page");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Gson g = new Gson();
                // The TypeToken keeps the generic List<User> type so Gson builds User elements
                // instead of untyped maps.
                List<User> list = g.fromJson(itemsJson, new TypeToken<List<User>>() {
                }.getType());
                Page page = g.fromJson(pageJson, Page.class);
                meFocusListView.onMeFocusList(list, page);
            }

            @Override
            public void onFailure(ApRequest request, Exception exception) {
                super.onFailure(request, exception);
                // On a transport failure both list and page arrive as null, so the view must
                // handle nulls for both.
                meFocusListView.onMeFocusList(null, null);
            }
        });
    }

    /**
     * page must be non-null; a null or empty next link means the last page was reached, so a toast
     * is shown and no request is sent.
     */
    public void updateMeFollowList(Page page) {
        if (TextUtils.isEmpty(page.next)) {
            Toast.makeText(context, "没有更多数据了!", Toast.LENGTH_LONG).show();
        } else {
            getMeFollowList(UrlUtils.updateHrefWithToken(context, page.next));
        }


    }

    public void postFollow(User needUser) {
        postFollow2Net(needUser.following_href);
    }

    /**
     * POSTs to the given url with the token added and reads the whole reply body as the resulting
     * User.
     */
    public void postFollow2Net(String url) {
        ApRequest apr = new BaseApRequest();
        apr.setUrl(UrlUtils.updateHrefWithToken(context, url));
        apr.setMethod(ApRequest.HTTP_METHOD.POST);

        Airport.sendAsync(apr, new ApCallback() {

            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String json = new String(response.getBody());
                Log.d("TAG", "JSON:" + json);
                Gson g = new Gson();
                // The reply is parsed without checking the HTTP status, so the view receives
                // whatever User the body maps to.
                User u = g.fromJson(json, User.class);
                meFocusListView.onFollowDone(u);
            }
        });
    }
}
