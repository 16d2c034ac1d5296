/*
 * Logs in to and shares through QQ with the Tencent SDK. setup stores appKey and scope in statics,
 * and auth, share and the Qzone subclass all read them when they create a Tencent instance, so
 * setup must come first. Both methods turn the SDK's listener events into AuthCallback or
 * ShareCallBack calls and return the Tencent instance.
 */
package com.alritro.belt.sns;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.belt.R;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQ implements ISns {

	static String appKey, scope;

	public static void setup(String appKey, String scope) {
		QQ.appKey = appKey;
		QQ.scope = scope;
	}

	public QQ() {
	}

	@Override
	public Object auth(final Activity activity, final AuthCallback authCallback) {
		Tencent mTencent = Tencent.createInstance(appKey, activity.getApplicationContext());
		// With a valid session no login runs and authCallback gets no call; only the instance is
		// returned.
		if (!mTencent.isSessionValid()) {
			mTencent.login(activity, scope, new IUiListener() {
				@Override
				public void onError(UiError uiError) {
					// Errors and cancel both report onException.
					Log.e("", "onError=" + uiError.errorMessage);
					authCallback.onException();
				}

				@Override
				public void onComplete(Object o) {
					try {
						Bundle bundle = new Bundle();
						// The reply's text is parsed as JSON; a missing access_token or openid
						// throws, and the catch reports onException.
						JSONObject jsonObject = new JSONObject(o.toString());
						String access_token = jsonObject.getString("access_token");
						String openid = jsonObject.getString("openid");
						bundle.putString("access_token", access_token);
						bundle.putString("openid", openid);
						authCallback.onComplete(bundle);
					} catch (JSONException e) {
						e.printStackTrace();
						authCallback.onException();
					}
				}

				@Override
				public void onCancel() {
					Log.e("", "onCancel");
					authCallback.onException();
				}
			});

		}
		// Returned whether or not a login was started.
		return mTencent;
	}

	@Override
	public Object share(Activity activity, ShareContent shareContent, final ShareCallBack shareCallBack) {
		Tencent mTencent = Tencent.createInstance(appKey, activity.getApplicationContext());
		final Bundle params = new Bundle();
		// 分享的文字标题
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent.getShareTextTitle());
		// 要分享的文字内容
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent.getShareTextContent());
		// 跳转到的页面
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareContent.getShareTargetUrl());
		// 设置 分享的图片
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareContent.getShareImage().getImageUrl());
		// The app name comes from this library's app_name string resource.
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
		mTencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onError(UiError e) {
				shareCallBack.onFail();
			}

			@Override
			public void onComplete(Object response) {
				shareCallBack.onSuccess(Belt.SNS.QZONE);
			}

			@Override
			public void onCancel() {
				shareCallBack.onCancel();
			}
		});
		// Returned for Belt, which forwards the activity result to it, as for auth and Qzone.share.
		return mTencent;
	}

}
