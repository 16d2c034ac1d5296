/*
 * Loads the messages of one conversation and posts new ones for a ConversationDetailView. Both
 * methods add the token to the given href through UrlUtils, send asynchronously, and report back
 * through the view. The message list reply also supplies post_message_url, which is passed to the
 * view together with the list and page.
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
import com.alritro.zbcool.bean.Message;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.ZBCoolError;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.ConversationDetailView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailPresenter {

	/**
	 * Receives every result of this presenter; set once in the constructor.
	 */
	private ConversationDetailView mView;

	private Context mContext;

	public ConversationDetailPresenter(Context context,
			ConversationDetailView conversationDetailView) {
		this.mContext = context;
		this.mView = conversationDetailView;
	}

	public void getMessageListFromNet(String href) {
		href = UrlUtils.updateHrefWithToken(mContext, href);
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(href);
		Airport.sendAsync(apReq, new ApCallback() {
			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				// Only status 200 is handled; any other status produces no callback to the view.
				if (response.getStatusCode() == 200) {
					String resStr = new String(response.getBody());
					Log.e("MARR", "data resStr:  " + resStr);
					Gson gson = new Gson();
					String dataJsonStr = null, pageJsonStr = null;
					String postMessageUrl = null;
					try {
						JSONObject jo = new JSONObject(resStr);
						postMessageUrl = jo.optString("post_message_url");
						dataJsonStr = jo.optString("messages");
						pageJsonStr = jo.optString("page");
					} catch (JSONException e1) {
						e1.printStackTrace();
						return;
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
					List<Message> dataList = gson.fromJson(dataJsonStr,
							new TypeToken<List<Message>>() {
							}.getType());
					Page page = gson.fromJson(pageJsonStr, Page.class);
					mView.onMessageListUpdate(dataList, page, postMessageUrl);
				}
			}
		});
	}

	public void postMessageToNet(String href, String message) {
		Map<String, String> messageContents = new HashMap<String, String>();
		messageContents.put("content", message);
		Gson gson = new Gson();
		// The message goes out as a JSON body rather than form data, so "hi" becomes
		// {"content":"hi"}.
		String body = gson.toJson(messageContents);
		ApRequest apReq = new BaseApRequest();
		href = UrlUtils.updateHrefWithToken(mContext, href);
		apReq.setUrl(href);
		apReq.setMethod(ApRequest.HTTP_METHOD.POST);
		apReq.setBody(body.getBytes());
		Airport.sendAsync(apReq, new ApCallback() {

			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				String resStr = new String(response.getBody());
				Log.e("MARR", "data resStr:  " + resStr);
				// Any non-200 status treats the body as a ZBCoolError for onMessagePostFail. On
				// 200 the view is told of success with two nulls.
				if (response.getStatusCode() != 200) {
					ZBCoolError error = new Gson().fromJson(resStr, ZBCoolError.class);
					mView.onMessagePostFail(error);
				} else {
					mView.onMessagePostSuccess(null, null);
				}
			}
		});
	}
}
