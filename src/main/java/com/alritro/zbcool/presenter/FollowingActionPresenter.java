/*
 * Sends a follow request for a user: it POSTs to the host plus the following path for userId, with
 * the URL-encoded session token as a query parameter. It reports only success or failure to the
 * FollowingView.
 */
package com.alritro.zbcool.presenter;

import android.content.Context;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.FollowingView;

public class FollowingActionPresenter {

	FollowingView followingView;

	public FollowingActionPresenter(FollowingView followingView) {
		this.followingView = followingView;
	}
	
	public void actionFollowing(Context context,String userId)
	{
		// This is a plain ApRequest, so none of BaseApRequest's setup is applied.
		ApRequest apRequest=new ApRequest();
		
	    StringBuilder urlBuilder = new StringBuilder(ZBCoolApi.getHost());
		urlBuilder.append(ZBCoolApi.getPathFollowing(userId));
		urlBuilder.append("?token=");
		// The token is read from SignAnt on each call, so it reflects the current sign-in state.
		urlBuilder.append(NetUtils.urlEncodeStr(SignAnt.getInstance(context).getToken()));
		String followingUrl = urlBuilder.toString();
		
		apRequest.setUrl(followingUrl);
		apRequest.setMethod(ApRequest.HTTP_METHOD.POST);
	
		Airport.sendAsync(apRequest, new ApCallback()
		{
			@Override
			public void onResponse(ApRequest request, ApResponse response) 
			{
				// response.isSuccessful() is the only thing passed on; the body is never read.
				followingView.onResponse(response.isSuccessful());
				
			}
		});
		
	}
}
