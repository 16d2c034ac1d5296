/*
 * Loads a single user profile and hands it to a UserView. getUserFromNet appends the signed-in
 * token from SignAnt, requests the URL asynchronously, and decodes the whole successful response
 * body as a User.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;
import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.google.gson.Gson;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.view.UserView;

public class UserPresenter {
	private Context mContext;
	private UserView mView;
	
	public UserPresenter(Context context,UserView view) {
		this.mContext = context;
		this.mView = view;
	}
	
	public void getUserFromNet(String url){
		// Always appends with "?", so it expects a URL without a query string; for example,
		// ".../users/5" becomes ".../users/5?token=abc".
		String href = url + "?token=" + NetUtils.urlEncodeStr(SignAnt.getInstance(mContext).getToken());
		ApRequest apReq = new BaseApRequest();
        apReq.setUrl(href);
        Airport.sendAsync(apReq, new ApCallback() {
			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				// Failed responses are ignored, and the view is not updated.
				if (!response.isSuccessful()) {
					return;
				}
                String respStr = new String(response.getBody());
                Log.e("MARR", "data resStr:  " + respStr);
				Gson gson=new Gson();
				// The body itself is the user object; it is not wrapped in a field, unlike the
				// "users" and "page" fields the list responses are read from.
				User user=gson.fromJson(respStr, User.class);
				mView.onUserUpdate(user);
			}
		});
	}
}
