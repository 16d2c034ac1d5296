/*
 * Sends the current user's identity-verification requests to the app server. Each static method
 * builds a URL of the form host/users/{id}/<action>?token=<encoded token> from SignAnt. It sends
 * the request asynchronously and reports the outcome to the given view from the response callback.
 * updateVerifyAgain and putAuth2Net POST form data, while getCheckVerifiedFromNet only reads the
 * current verification state.
 */
package com.alritro.zbcool.presenter;

import android.util.Log;

import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApCallback;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.airport.ApResponse;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.AuthApplyView;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.AuthCheckInfo;
import com.alritro.zbcool.util.JsonParser;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseCallBackView;

import java.util.HashMap;
import java.util.Map;

public class AuthApplyPresenter {
	/**
	 * Posts type and user_id as form fields. The body is parsed into AuthCheckInfo only on
	 * success, so on failure the view gets false with null.
	 */
	public static void updateVerifyAgain(final String type,
			final BaseCallBackView<AuthCheckInfo> checkView) {
		StringBuffer stringBuffer = new StringBuffer(ZBCoolApi.getHost());
		stringBuffer.append("/users");
		stringBuffer.append("/");
		// The user id and token are read from SignAnt each time a URL is built.
		stringBuffer.append(SignAnt.getInstance(null).getId());
		stringBuffer.append("/verify_again");
		stringBuffer.append("?token=");
		stringBuffer.append(NetUtils.urlEncodeStr(SignAnt.getInstance(null)
				.getToken()));
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("user_id", SignAnt.getInstance(null).getId());
		ApRequest aq = new ApRequest();
		aq.setUrl(stringBuffer.toString());
		aq.setMethod(ApRequest.HTTP_METHOD.POST);
		aq.setFormData(map);
		Airport.sendAsync(aq, new ApCallback() {

			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				// The body is turned into a string before the success check, so it is read even
				// for failed responses.
				String res = new String(response.getBody());
				boolean successful = response.isSuccessful();
				AuthCheckInfo authCheckInfo = null;
				if (successful) {
					authCheckInfo = JsonParser.toObject(res,
							AuthCheckInfo.class);
				}
				checkView.onComplete(successful, authCheckInfo);

			}
		});

	}

	/**
	 * Parse errors are swallowed and turn success into false, so the view sees true only when an
	 * AuthCheckInfo was actually built.
	 */
	public static void getCheckVerifiedFromNet(
			final BaseCallBackView<AuthCheckInfo> checkView) {
		StringBuffer stringBuffer = new StringBuffer(ZBCoolApi.getHost());
		stringBuffer.append("/users");
		stringBuffer.append("/");
		stringBuffer.append(SignAnt.getInstance(null).getId());
		stringBuffer.append("/check_verified");
		stringBuffer.append("?token=");
		stringBuffer.append(NetUtils.urlEncodeStr(SignAnt.getInstance(null)
				.getToken()));
		ApRequest aq = new ApRequest();
		aq.setUrl(stringBuffer.toString());
		Airport.sendAsync(aq, new ApCallback() {

			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				String res = new String(response.getBody());
				boolean successful = response.isSuccessful();
				AuthCheckInfo authCheckInfo = null;
				if (successful) {
					try {
						authCheckInfo = JsonParser.toObject(res,
								AuthCheckInfo.class);
					} catch (Exception e) {

					}
					successful = authCheckInfo != null;
				}
				checkView.onComplete(successful, authCheckInfo);
			}
		});

	}

	/**
	 * Unlike the other two calls, type and user_id travel in the query string and params supplies
	 * the form body. The view learns only whether the request succeeded, and a null view is
	 * skipped.
	 */
	public static void putAuth2Net(int type, Map<String, String> params,
			final AuthApplyView authApplyView) {
		ApRequest aq = new ApRequest();
		StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost());
		stringBuilder.append("/users");
		stringBuilder.append("/");
		stringBuilder.append(SignAnt.getInstance(null).getId());
		stringBuilder.append("/verify");
		stringBuilder.append("?type=");
		stringBuilder.append(type);
		stringBuilder.append("&user_id=");
		stringBuilder.append(SignAnt.getInstance(null).getId());
		stringBuilder.append("&token=");
		stringBuilder.append(NetUtils.urlEncodeStr(SignAnt.getInstance(null)
				.getToken()));
		aq.setUrl(stringBuilder.toString());
		aq.setMethod(ApRequest.HTTP_METHOD.POST);
		// Only the parameter names are logged, not their values.
		Log.e("", "params=" + params.keySet());
		aq.setFormData(params);
		Airport.sendAsync(aq, new ApCallback() {

			@Override
			public void onResponse(ApRequest request, ApResponse response) {
				String resp = new String(response.getBody());
				Log.e("", "isSuccess=" + response.isSuccessful() + ",resp="
						+ resp);
				if (authApplyView != null) {
					authApplyView.onComplete(response.isSuccessful());
				}
			}
		});
	}
}
