/*
 * Fetches a page of conversations for a ConversationListView. getConversationListFromNet adds the
 * token to the href through UrlUtils and sends the request asynchronously. The callback reads the
 * "messages" array and "page" object of the JSON reply, converts them with Gson into Conversation
 * beans and a Page, and passes both to the view.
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
import com.alritro.zbcool.bean.Conversation;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.util.UrlUtils;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.ConversationListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListPresenter {

	private ConversationListView mView;

	private Context mContext;

	public ConversationListPresenter(Context context,
			ConversationListView conversationListView) {
		super();
		this.mContext = context;
		this.mView = conversationListView;
	}

	public void getConversationList() {

	}

	public void getConversationListFromNet(String href) {
		href = UrlUtils.updateHrefWithToken(mContext, href);
		ApRequest apReq = new BaseApRequest();
		apReq.setUrl(href);
		Airport.sendAsync(apReq, new ApCallback() {
			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				// No status code is checked, so every response body goes through the parsing
				// below.
				String resStr = new String(response.getBody());
				Log.e("MARR", "data resStr:  " + resStr);
				Gson gson = new Gson();
				String dataJsonStr = null, pageJsonStr = null;
				// If the body is not valid JSON, both strings stay null and Gson returns null for
				// them, so the view gets a null list and a null page.
				try {
					JSONObject jo = new JSONObject(resStr);
					dataJsonStr = jo.optString("messages");
					pageJsonStr = jo.optString("page");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}
				List<Conversation> dataList = gson.fromJson(dataJsonStr,
						new TypeToken<List<Conversation>>() {
						}.getType());
				Page page = gson.fromJson(pageJsonStr, Page.class);
				mView.onConversationListUpdate(dataList, page);
			}
		});
	}
}
