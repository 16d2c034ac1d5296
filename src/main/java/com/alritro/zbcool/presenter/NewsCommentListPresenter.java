/*
 * Loads the comment list of a news item and posts new comments, reporting to a
 * NewsCommentListView. Reading starts from News.comments_href, and the reply's "items" and "page"
 * entries become a List<NewsComment> and a Page. Posting sends a JSON body with content and reply
 * to the news href with the token added; a 200 reply is parsed the same way as a list read, so the
 * view gets the refreshed list before onNewsCommentDone(true). Any other status gives
 * onNewsCommentDone(false) with no list update.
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
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.bean.NewsComment;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.NewsCommentListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentListPresenter {
    private Context mContext;
    private NewsCommentListView mView;

    public NewsCommentListPresenter(Context context, NewsCommentListView newsCommentListView) {
        mContext = context;
        mView = newsCommentListView;
    }

    public void getNewsCommentList(News news) {
        getNewsCommentListFromNet(news.comments_href);
    }

    /**
     * url is sent exactly as given, with no token added.
     */
    public void getNewsCommentListFromNet(String url) {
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
                    dataJsonStr = jo.optString("items");
                    pageJsonStr = jo.optString("page");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // If the envelope could not be read, both strings stay null and Gson returns null,
                // so the view may receive a null list and page.
                List<NewsComment> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<NewsComment>>() {
                }.getType());
                Page page = gson.fromJson(pageJsonStr, Page.class);
                mView.onNewsCommentListUpdate(dataList, page);
            }
        });
    }

    /**
     * A top-level comment passes null as reply; postCommentToNet takes a reply value for other
     * callers.
     */
    public void postComment(News news, String content) {
        postCommentToNet(UrlUtils.updateHrefWithToken(mContext, news.href), content, null);
    }

    public void postCommentToNet(String url, String content, String reply) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("reply", reply);

        Gson gson = new Gson();
        // For content "hi" and a reply value, this yields a JSON object with "content" and "reply"
        // keys, sent as the raw POST body.
        String body = gson.toJson(map);

        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        apReq.setMethod(ApRequest.HTTP_METHOD.POST);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        apReq.setBody(body.getBytes());

        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                if (response.getStatusCode() != 200) {
                    mView.onNewsCommentDone(false);
                } else {
                    String respStr = new String(response.getBody());
                    Log.e("MARR", "FEED resStr:  " + respStr);

                    String dataJsonStr = null;
                    String pageJsonStr = null;
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        dataJsonStr = jo.optString("items");
                        pageJsonStr = jo.optString("page");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    Gson gson = new Gson();
                    List<NewsComment> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<NewsComment>>() {
                    }.getType());
                    Page page = gson.fromJson(pageJsonStr, Page.class);
                    // The list update comes before the done signal so the view already holds fresh
                    // data when it handles onNewsCommentDone(true).
                    mView.onNewsCommentListUpdate(dataList, page);

                    mView.onNewsCommentDone(true);
                }
            }
        });

    }
}
