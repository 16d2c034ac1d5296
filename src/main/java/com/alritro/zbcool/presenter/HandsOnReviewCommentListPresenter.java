/*
 * Loads pages of comments for a review and posts new comments. The fetch URL-encodes the given
 * URL, sends it, decodes the "items" and "page" fields with Gson, and passes them to the view.
 * Posting builds a small JSON body, appends the user's token to the review's href, sends a POST,
 * and tells the view whether the status was 200. Results from both flows come back only through
 * view callbacks.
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
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.HandsOnReviewCommentListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsOnReviewCommentListPresenter {
    private Context mContext;
    private HandsOnReviewCommentListView mView;

    public HandsOnReviewCommentListPresenter(Context context, HandsOnReviewCommentListView view) {
        mContext = context;
        mView = view;
    }

    public void getHandsOnReviewCommentList(HandsOnReview handsOnReview) {
    }

    public void getHandsOnReviewCommentListFromNet(String url) {
        // The URL is encoded as a whole with NetUtils.urlEncode, and no token is added. Any token
        // must already be in the URL.
        String newUrl = NetUtils.urlEncode(url);
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(newUrl);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                Log.e("MARR", "DATA resStr:  " + respStr);
                String dataJsonStr = null;
                String pageJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // A missing key gives "", and a body that does not parse leaves both strings
                    // null. In either case Gson returns null.
                    dataJsonStr = jo.optString("items");
                    pageJsonStr = jo.optString("page");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                List<HandsOnReviewComment> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<HandsOnReviewComment>>() {
                }.getType());
                Page page = gson.fromJson(pageJsonStr, Page.class);

                // dataList and page may each be null, so the view must handle missing fields.
                mView.onHandsOnReviewCommentListUpdate(dataList, page);
            }
        });
    }

    public void postComment(HandsOnReview handsOnReview, String content) {
        // postCommentToNet appends the token itself
        String url = handsOnReview.href;
        postCommentToNet(url, content, null);
    }

    /**
     * The body is the JSON object {"comment": content}. For example, content "hi" gives
     * {"comment":"hi"}.
     */
    public void postCommentToNet(String url, String content, String replyId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("comment", content);
        String json = new Gson().toJson(map);
        // The token is joined with "?", so the URL must not already contain a query string.
        String newUrl = url + "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken());
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(newUrl);
        apReq.setMethod(ApRequest.HTTP_METHOD.POST);
        // The JSON string is turned into bytes with the platform default charset.
        apReq.setBody(json.getBytes());
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                int statusCode = response.getStatusCode();
                // Only a status of exactly 200 counts as success. Any other code, 201 included,
                // reports false. The last two arguments are always null.
                if (statusCode != 200) {
                    mView.onHandsOnReviewCommentDone(false, null, null);
                } else {
                    mView.onHandsOnReviewCommentDone(true, null, null);
                }
            }
        });
    }


}
