/*
 * Loads the news feed and the slideshow photos for a NewsListView. getNewsList starts from /blogs
 * on the API host, and getNewsListFromNet accepts any page address, parsing "items" into News and
 * "page" into a Page. getSlideShowListFromNet reads /focus_photos, takes its list from the "item"
 * key, and reports only that list. Neither request adds a token, and each reply reaches the view
 * through its matching callback.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.SlideShowData;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.NewsListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListPresenter {
    private Context mContext;
    private NewsListView mView;

    public NewsListPresenter(Context context, NewsListView newsListView) {
        mContext = context;
        mView = newsListView;
    }

    public void getNewsList() {
        getNewsListFromNet(ZBCoolApi.getHost() + "/blogs");
    }

    /**
     * Taking the address as a parameter lets callers load later pages, such as a Page's next link,
     * through the same parsing.
     */
    public void getNewsListFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());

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
                List<News> newsList = gson.fromJson(dataJsonStr, new TypeToken<List<News>>() {
                }.getType());
                Page page = gson.fromJson(pageJsonStr, Page.class);
                // Parse failures still reach the view, as a null list or page.
                mView.onNewsListUpdate(newsList, page);
            }
        });
    }

    public void getSlideShowListFromNet() {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(ZBCoolApi.getHost() + "/focus_photos");
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                String respStr = new String(response.getBody());

                String dataJsonStr = null;
                try {
                    JSONObject jo = new JSONObject(respStr);
                    // The slideshow reply uses the singular key "item", unlike the "items" key of
                    // the blog list.
                    dataJsonStr = jo.optString("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                List<SlideShowData> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<SlideShowData>>() {
                }.getType());

                // A missing or unreadable list reaches the view as null.
                mView.onSlideShowUpdate(dataList);
            }
        });
    }
}
