/*
 * Fetches the full detail of a news item from its detail_href and passes the parsed News to a
 * NewsDetailView. The request goes out through Airport.sendAsync, and an unsuccessful reply is
 * dropped, so the view is called only for a reply marked successful.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.NewsDetailView;

public class NewsDetailPresenter {
    private Context mContext;
    private NewsDetailView mView;

    public NewsDetailPresenter(Context context, NewsDetailView newsDetailView) {
        mContext = context;
        mView = newsDetailView;
    }

    public void updateNews(News news) {
        // Only detail_href is read from the given News; its other fields are not merged into the
        // result.
        updateNewsFromNet(news.detail_href);
    }

    public void updateNewsFromNet(String url) {
        ApRequest apReq = new BaseApRequest();
        apReq.setUrl(url);
        Airport.sendAsync(apReq, new ApCallback() {
            @Override
            public void onResponse(ApRequest request, ApResponse response) {
                // No view callback on an unsuccessful reply, so the view keeps whatever it showed
                // before.
                if (!response.isSuccessful()) {
                    return;
                }
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);

                Gson gson = new Gson();
                // Only a successful reply's whole body is parsed as News.
                News news = gson.fromJson(respStr, News.class);
                mView.onNewsUpdate(news);
            }
        });
    }
}
