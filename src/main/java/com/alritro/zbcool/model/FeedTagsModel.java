/*
 * Fetches a page of feed image tags from a given URL and delivers them through a listener.
 * getFeedTags sends the request asynchronously. The callback splits the JSON reply into its
 * "items" array and "page" object, turns each into beans with Gson, and hands both to the
 * listener.
 */
package com.alritro.zbcool.model;

import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritro.zbcool.bean.FeedImageTag;
import com.alritro.zbcool.bean.Page;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTagsModel {

	public interface FeedTagListUpdateListener {

		public void onFeedTagsListUpdate(List<FeedImageTag> feedTags, Page page);

	}

	public static void getFeedTags(String href,
			final FeedTagListUpdateListener feedTagListUpdateListener) {
		ApRequest apRequest = new ApRequest();
		apRequest.setUrl(href);
		Airport.sendAsync(apRequest, new ApCallback() {

			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				String respStr = new String(response.getBody());
				Log.e("", respStr);
				String dataJsonStr = null, pageJsonStr = null;
				// If the body is not valid JSON, both strings stay null, and Gson turns null input
				// into null, so the listener receives a null list and a null page.
				try {
					JSONObject jo = new JSONObject(respStr);
					dataJsonStr = jo.optString("items");
					pageJsonStr = jo.optString("page");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}
				Gson gson = new Gson();
				List<FeedImageTag> dataList = gson.fromJson(dataJsonStr,
						new TypeToken<List<FeedImageTag>>() {
						}.getType());
				Page page = gson.fromJson(pageJsonStr, Page.class);
				if (feedTagListUpdateListener != null) {
					feedTagListUpdateListener.onFeedTagsListUpdate(dataList,
							page);
				}

			}
		});

	}
}
