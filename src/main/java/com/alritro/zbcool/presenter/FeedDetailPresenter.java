/*
 * Loads one feed's detail and its comment list, posts likes and comments, and deletes a feed. Each
 * action sends an asynchronous HTTP request, parses the JSON reply in the callback and reports the
 * outcome to the FeedDetailView. The public entry methods take a Feed and build the URL from its
 * href fields, adding the login token where needed. They then hand off to the matching FromNet or
 * ToNet method, which builds and sends the request. The presenter keeps only the context and the
 * view, so no state carries over from one call to the next.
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
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedComment;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.FeedDetailView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailPresenter
{
	private Context mContext;
	private FeedDetailView mView;

	public FeedDetailPresenter(Context context, FeedDetailView view)
	{
		mContext = context;
		mView = view;
	}

	public void getFeedDetail(Feed feed)
	{
		String detailHref = NetUtils.urlEncode(feed.detail_href);	
		// The token is added only for a signed-in user whose href does not already carry "token=",
		// so an href that already has a token is sent unchanged.
		if (SignAnt.getInstance(mContext).isLogin()
				&& !detailHref.contains("token="))
		{
			detailHref = UrlUtils.updateHrefWithToken(mContext, detailHref);
		}
		getFeedDetailFromNet(detailHref);
	}

	public void getFeedDetailFromNet(String href)
	{
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(href);

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				// The body is decoded with the platform default charset.
				String resStr = new String(response.getBody());
				Log.e("MARR", "data resStr:  " + resStr);
				
				String dataJsonStr = null;
				try {
					JSONObject jo = new JSONObject(resStr);
					// optString gives an empty string rather than null when "sticker" is absent.
					dataJsonStr=jo.optString("sticker");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				// When the body is not a JSON object, dataJsonStr stays null, Gson returns null
				// for null input, and the view gets a null feed.
				Gson gson = new Gson();
				Feed data = gson.fromJson(dataJsonStr, Feed.class);
				
				mView.onFeedUpdate(data);
			}
		});
	}
	
	public void getFeedCommentList(Feed feed)
	{
		String href = feed.comments_href;		
		getFeedCommentListFromNet(href);
	}
	
	public void getFeedCommentListFromNet(String href)
	{
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(href);

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				String resStr = new String(response.getBody());
				Log.e("MARR", "data resStr:  " + resStr);
				
				String dataJsonStr = null;
				String pageJsonStr = null;
				try {
					JSONObject jo = new JSONObject(resStr);
					// The reply holds the comment array under "items" and the paging data under
					// "page"; each is re-parsed by Gson below.
					dataJsonStr=jo.optString("items");
					pageJsonStr = jo.optString("page");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type List<FeedComment>, which
				// erasure would otherwise lose, so Gson builds FeedComment elements.
				List<FeedComment> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<FeedComment>>(){}.getType());
				Page page = gson.fromJson(pageJsonStr, Page.class);
				mView.onFeedCommentListUpdate(dataList, page);
			}
		});
	}

	public void postFeedLike(Feed feed)
	{
		// Unlike getFeedDetail, this always adds the token and does not check login state first.
		String href = UrlUtils.updateHrefWithToken(mContext, feed.ivotethis_href);
		postFeedLikeToNet(href, feed);
	}

	public void postFeedLikeToNet(String href, final Feed feed)
	{
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(href);
		apReq.setMethod(ApRequest.HTTP_METHOD.POST);

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				// Only status 200 counts as success; any other code, including other 2xx codes,
				// reports failure with a null feed.
				if (response.getStatusCode() != 200)
				{
					mView.onFeedLikeDone(false, null);
					return;
				}
	
				String resStr = new String(response.getBody());

				JSONObject jo = null;
				try
				{
					jo = new JSONObject(resStr);
				} catch (JSONException e)
				{
					e.printStackTrace();
					mView.onFeedLikeDone(false, null);
					return;
				}

				// The caller's Feed is changed in place: the vote count comes from the server
				// (optInt gives 0 if "votes" is missing), and the feed is marked as liked by this
				// user.
				feed.votes = jo.optInt("votes");
				feed.user_ivotethis = true;

				mView.onFeedLikeDone(true, feed);
			}
		});
	}

	public void postComment(Feed feed, String content){
		String href = UrlUtils.updateHrefWithToken(mContext, feed.comments_href);
		// Top-level comments always pass a null reply.
		postCommentToNet(href, content, null);
	}
	
	public void postCommentToNet(String url, String content, String reply)
	{
		Map<String, String> commentEntity = new HashMap<>();
		commentEntity.put("content", content);
		commentEntity.put("reply", reply);
		
		String body = new Gson().toJson(commentEntity);
		
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(url);
		apReq.setMethod(ApRequest.HTTP_METHOD.POST);
		// getBytes uses the platform default charset for the JSON body.
		apReq.setBody(body.getBytes());

		Airport.sendAsync(apReq, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response)
			{
				if (response.getStatusCode() != 200)
				{
					mView.onFeedCommentDone(false, null, null);
					return;		
				}
				
				String resStr = new String(response.getBody());
				Log.e("MARR", "FEED resStr:  " + resStr);

				String dataJsonStr = null;
				String pageJsonStr = null;
				try {
					JSONObject jo = new JSONObject(resStr);
					dataJsonStr=jo.optString("items");
					pageJsonStr = jo.optString("page");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				List<FeedComment> dataList = gson.fromJson(dataJsonStr, new TypeToken<List<FeedComment>>(){}.getType());
				Page page = gson.fromJson(pageJsonStr, Page.class);
				// A successful post returns the comment list in the same items/page shape as
				// getFeedCommentListFromNet, so the view gets the refreshed list.
				mView.onFeedCommentDone(true, dataList, page);
			}
		});
	}

	public void deleteFeedById(int feedId) {
		// The URL takes the form host + "/square/" + feedId + "?token=" + encoded token; for
		// example, id 42 gives <host>/square/42?token=....
		StringBuilder deleteBuilder=new StringBuilder(ZBCoolApi.getHost());
		deleteBuilder.append("/square");
		deleteBuilder.append("/");
		deleteBuilder.append(feedId);
		deleteBuilder.append("?token=");
		deleteBuilder.append(NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken()));
		// This is a plain ApRequest, not a BaseApRequest like the other calls here.
		ApRequest deleteRequest=new ApRequest();
		deleteRequest.setMethod(ApRequest.HTTP_METHOD.DELETE);
		deleteRequest.setUrl(deleteBuilder.toString());
		Airport.sendAsync(deleteRequest, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response) {
					
				// The view gets only success or failure; unlike the like and comment posts, any
				// successful status counts.
				mView.onFeedDeleteDone(response.isSuccessful());
				
			}
		});
		
	}

}
