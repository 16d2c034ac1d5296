// Stand-in for AMap search's PoiSearch (the served versions have no PoiItemDetail and no
// onPoiItemDetailSearched). searchPOIAsyn asks http://poi.amap.stub/search (answered by the stand-in
// backend) on a background thread and reports on the main thread: code 0, or 27 when the search fails.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int CODE_FAILED = 27;
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    /**
     * The context is ignored, unlike AMap's PoiSearch, which uses it; only the query is kept.
     */
    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = 0;
                try {
                    result = search();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    code = CODE_FAILED;
                }
                final PoiResult poiResult = result;
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onPoiSearched(poiResult, rCode);
                    }
                });
            }
        }.start();
    }

    private PoiResult search() throws IOException, JSONException {
        URL url = new URL("http://poi.amap.stub/search?keywords=" + URLEncoder.encode(mQuery.getQueryString(), "UTF-8")
                + "&city=" + URLEncoder.encode(mQuery.getCity(), "UTF-8")
                + "&page=" + mQuery.getPageNum() + "&size=" + mQuery.getPageSize());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
        } finally {
            connection.disconnect();
        }
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        ArrayList<PoiItem> pois = new ArrayList<>();
        JSONArray poiArray = json.getJSONArray("pois");
        for (int i = 0; i < poiArray.length(); i++) {
            pois.add(new PoiItem(poiArray.getJSONObject(i).getString("title")));
        }
        List<SuggestionCity> cities = new ArrayList<>();
        JSONArray cityArray = json.getJSONArray("cities");
        for (int i = 0; i < cityArray.length(); i++) {
            cities.add(new SuggestionCity(cityArray.getJSONObject(i).getString("name")));
        }
        return new PoiResult(mQuery, json.getInt("count"), pois, cities);
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;

        /**
         * ctgr is ignored, so unlike AMap's Query no category narrows the search; the request URL
         * carries only keywords, city, page and size.
         */
        public Query(String query, String ctgr, String city) {
            mQueryString = query;
            mCity = city;
        }

        public String getQueryString() {
            return mQueryString;
        }

        public String getCity() {
            return mCity;
        }

        public int getPageSize() {
            return mPageSize;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public int getPageNum() {
            return mPageNum;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }
}
