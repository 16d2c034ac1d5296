/*
 * Fetches the square's feed list and the board's topic list with asynchronous requests, parses the
 * JSON replies with Gson and passes the results to the FeedListView. The entry methods fill in the
 * fixed paths on the API host; the FromNet variants accept any href, such as a paging link. The
 * presenter holds only the context and the view.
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
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.FeedListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedListPresenter
{
	private Context mContext;
	private FeedListView mView;

	public FeedListPresenter(Context context, FeedListView view)
	{
		mContext = context;
		mView = view;
	}
	
	public void getFeedList()
	{
		getFeedListFromNet(ZBCoolApi.getHost() + "/square");
	}

	public void getFeedListFromNet(String href)
	{
		String finalHref = href;
		// The token is attached only when signed in, so a signed-out user still gets the public
		// list.
		if(SignAnt.getInstance(mContext).isLogin())
		{
			finalHref = UrlUtils.updateHrefWithToken(mContext,finalHref);
		}
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(finalHref);

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				String resStr = new String(response.getBody());

				String dataJsonStr = null;
				String pageJsonStr = null;
				try
				{
					JSONObject jo = new JSONObject(resStr);
					// If parsing fails, both strings stay null and the view gets null for the list
					// and for the page.
					dataJsonStr = jo.optString("items");
					pageJsonStr = jo.optString("page");
				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (NullPointerException e)
				{
					e.printStackTrace();
				}

				Gson gson = new Gson();
				// The anonymous TypeToken keeps the element type Feed, which erasure would
				// otherwise drop.
				List<Feed> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<Feed>>()
				{
				}.getType());
				
				Page page = gson.fromJson(pageJsonStr, Page.class);
				
				mView.onFeedListUpdate(dataList, page);
			}
		});
	}

	public void getFeedTopicList()
	{
		// The topic request is sent without a token, whether or not the user is signed in.
		getFeedTopicListFromNet(ZBCoolApi.getHost() + "/board/topics");
	}

	public void getFeedTopicListFromNet(String href)
	{
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(href);

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				String resStr = new String(response.getBody());
				Log.e("MARR", "DATA resStr:  " + resStr);

				String dataJsonStr = null;
				try
				{
					JSONObject jo = new JSONObject(resStr);
					// Only "items" is read here; topics have no page object.
					dataJsonStr = jo.optString("items");
				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (NullPointerException e)
				{
					e.printStackTrace();
				}

				Gson gson = new Gson();
				List<FeedTopic> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<FeedTopic>>()
				{
				}.getType());
				
				mView.onFeedTopicListUpdate(dataList);
			}
		});
	}
}
