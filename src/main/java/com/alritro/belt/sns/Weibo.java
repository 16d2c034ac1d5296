/*
 * Performs Weibo login through an SsoHandler and Weibo sharing through the share API, both keyed
 * by the static appKey that setup fills in. auth saves a valid token through
 * WeiboAccessTokenKeeper and hands the caller a fresh Bundle with access_token and uid. Invalid
 * sessions, SDK errors and cancels all end in AuthCallback.onException. share hands its callback
 * to BeltWeiBoEntryActivity first, then sends a single text-plus-image message, but only when the
 * Weibo app is installed. Each method returns the SDK object it built.
 */
package com.alritro.belt.sns;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.WeiboAccessTokenKeeper;
import com.alritro.belt.model.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo login and share. setup must run first because appKey is static and
 * BeltWeiBoEntryActivity reads it too.
 */
public class Weibo implements ISns {
	/**
	 * Static, so every instance and BeltWeiBoEntryActivity see the same values; they stay null
	 * until setup runs, and auth and share would then pass a null appKey to the SDK.
	 */
	static String appKey, appSecret, redirectUrl;
	public static final String SCOPE = "";

	public static void setup(String appKey, String appSecret, String redirectUrl) {
		Weibo.appKey = appKey;
		Weibo.appSecret = appSecret;
		Weibo.redirectUrl = redirectUrl;
	}

	/**
	 * Holds no per-instance state; all configuration lives in the static fields.
	 */
	public Weibo() {
	}

	@Override
	public Object auth(final Activity activity, final AuthCallback authCallback) {
		// Returned for Belt, which forwards the activity result to it.
		SsoHandler ssoHandler = new SsoHandler(activity, new AuthInfo(activity, appKey, redirectUrl, SCOPE));
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// Builds the token from the Bundle the SDK delivers on success.
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				// Only a session the SDK reports as valid is saved and passed on; any other token
				// is reported as onException.
				if (accessToken.isSessionValid()) {
					WeiboAccessTokenKeeper.writeAccessToken(activity, accessToken);
					// The caller gets a new Bundle with just the token and uid under these two
					// keys, not the SDK's own Bundle.
					Bundle bundle = new Bundle();
					bundle.putString("access_token", accessToken.getToken());
					bundle.putString("uid", accessToken.getUid());
					authCallback.onComplete(bundle);
				} else {
					authCallback.onException();
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// The stack trace is only printed; the callback receives no error details.
				e.printStackTrace();
				authCallback.onException();
			}

			@Override
			public void onCancel() {
				// A user cancel reaches the caller the same way as a failure, since AuthCallback
				// is given no separate cancel path here.
				authCallback.onException();
			}
		});
		return ssoHandler;
	}

	@Override
	public Object share(Activity activity, ShareContent shareContent, ShareCallBack shareCallBack) {
		// The response arrives in BeltWeiBoEntryActivity, which calls this callback.
		BeltWeiBoEntryActivity.setShareCallBack(shareCallBack);
		// A new share API object is created on each call from the static appKey.
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, appKey);
		// When the app is missing, nothing is sent and a long toast asks the user to install the
		// Weibo client; the callback set above is not called by this method.
		if (api.isWeiboAppInstalled()) {
			// The app is registered with the Weibo client before the request is sent.
			api.registerApp();
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
			textObject.text = shareContent.getShareTextContent();
			weiboMessage.textObject = textObject;
			ImageObject imageObject = new ImageObject();
			// The image is passed as a local file path taken from ShareImage, not as bitmap data.
			imageObject.imagePath = shareContent.getShareImage().getImageUrl();
			weiboMessage.imageObject = imageObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds, as a string, serves as this request's transaction
			// id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			api.sendRequest(activity, request);
		} else {
			Toast.makeText(activity, "需要安装微博客户端才能分享", Toast.LENGTH_LONG).show();
		}
		// Returned in both branches, including when nothing was sent.
		return api;
	}
}
