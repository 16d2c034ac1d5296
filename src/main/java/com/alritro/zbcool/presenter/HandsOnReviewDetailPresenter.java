/*
 * Loads everything for one review page in a single request: the review itself, the product it
 * covers, its links and its comments. The review's href is sent unchanged as the URL, with no
 * token added in this class. The callback reads four fields from the body, "article", "item",
 * "links" and "comments", decodes each with Gson into its own type, and hands them all to the view
 * in one call.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.HandsOnReviewDetailView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HandsOnReviewDetailPresenter {
    private Context mContext;
    private HandsOnReviewDetailView mView;

    public HandsOnReviewDetailPresenter(Context context, HandsOnReviewDetailView view) {
        mContext = context;
        mView = view;
    }

    public void getHandsOnReviewDetail(HandsOnReview handsOnReview) {
        // handsOnReview and its href must be non-null, because the href is used directly as the
        // request URL.
        String url = handsOnReview.href;
        getHandsOnReviewDetailFromNet(url);
    }

    public void getHandsOnReviewDetailFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        // Unlike the other fetches, the URL is neither encoded nor given a token, and the response
        // body is not logged.
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());
                String handsOnReviewJsonStr = null;
                String handsOnGearJsonStr = null;
                String handsOnCommentListJsonStr = null;
                String linkJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // The field names differ from the bean names: "article" holds the review,
                    // "item" holds the product, and "comments" holds the comment list.
                    handsOnReviewJsonStr = jo.optString("article");
                    handsOnGearJsonStr = jo.optString("item");
                    linkJsonStr = jo.optString("links");
                    handsOnCommentListJsonStr = jo.optString("comments");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // Each of the four decodes may give null for an absent or unparsed field. The view
                // gets them in the order review, product, links, comments.
                HandsOnReview handsOnReview = gson.fromJson(handsOnReviewJsonStr, HandsOnReview.class);
                HandsOnGear handsOnGear = gson.fromJson(handsOnGearJsonStr, HandsOnGear.class);
                List<HandsOnReviewComment> handsOnReviewCommentList = gson.fromJson(handsOnCommentListJsonStr, new TypeToken<List<HandsOnReviewComment>>() {
                }.getType());
                List<Link> linkList = gson.fromJson(linkJsonStr, new TypeToken<List<Link>>() {
                }.getType());

                mView.onHandsOnReviewDetailUpdate(handsOnReview, handsOnGear, linkList, handsOnReviewCommentList);
            }
        });
    }
}
