/*
 * Builds and sends WeChat login and share requests, and their replies come back through
 * BeltWechatEntryActivity. setup stores appId and appSecret statically, and the entry activity
 * reads both when it trades a login code for a token, so setup must run first. Before each request
 * the callbacks and the target scene are put in the entry activity's statics. Shares go out as a
 * webpage message with a square thumbnail, either to a chat or to the timeline depending on the
 * SNS value.
 */
package com.alritro.belt.sns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.belt.R;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;
import com.alritro.belt.utils.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class Wechat {
	protected static String appId, appSecret, redirectUrl;
	public static final String SCOPE = "";
	/**
	 * Side length in pixels of the square thumbnail attached to shared webpages.
	 */
	public static final int THUMB_SIZE = 120;

	public static void setup(String appId, String appSecret) {
		Wechat.appId = appId;
		Wechat.appSecret = appSecret;
	}

	public Object auth(Activity activity, AuthCallback authCallback) {
		// Stored before the installed check, so it is set even when no request is sent.
		BeltWechatEntryActivity.setsAuthCallback(authCallback);
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		if (api.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "none";
			api.sendReq(req);
		} else {
			Toast.makeText(activity, "没有微信客户端，建议下载微信客户端后使用", Toast.LENGTH_LONG).show();
		}
		Log.e("MARR", "微信登录发送");
		// Always null; the result arrives later through the stored AuthCallback.
		return null;
	}

	public Object share(Belt.SNS sns, Activity activity, ShareContent shareContent, ShareCallBack shareCallBack) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		if (api.isWXAppInstalled()) {
			// Both statics are set before sendReq so the entry activity can report the reply.
			BeltWechatEntryActivity.setShareCallBack(shareCallBack);
			BeltWechatEntryActivity.setSns(sns);
			BaseReq req = null;
			if (!TextUtils.isEmpty(shareContent.getShareTargetUrl())) {
				Log.e("MARR", "执行到了发送微信消息 webpage");
				req = getWebPageReq(activity, api, shareContent, sns);
			}
			if (req != null) {
				// A false return from sendReq is reported at once as onFail.
				if (!api.sendReq(req)) {
					Log.e("MARR", "分享请求失败");
					if (shareCallBack != null) {
						shareCallBack.onFail();
					}
				}
			}else {
				Log.e("MARR", "待添加模式");
			}
		} else {
			api.openWXApp();
			Toast.makeText(activity, "需要安装微信客户端才能分享", Toast.LENGTH_LONG).show();
		}
		return api;
	}

	protected String buildTransaction(final String type) {
		// Example: type "webpage" gives "webpage" followed by the current millisecond count, and
		// null gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	protected SendMessageToWX.Req getWebPageReq(Activity activity, IWXAPI api, ShareContent shareContent, Belt.SNS sns) {
		Bitmap thumb;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareContent.getShareTargetUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareContent.getShareTextTitle();
		msg.description = shareContent.getShareTextContent();
		// 不能加载网络图片，只使用本地图片文件，否则用默认图标
		String imageFilePath = shareContent.getShareImage().getImageUrl();
		// A file at that path gives a thumbnail cut to 120 by 120; otherwise the bundled WeChat
		// icon is scaled to 120 by 120 and the source bitmap is recycled.
		if (new File(imageFilePath).exists()) {
			Log.e("MARR", "图片文件存在");
			thumb = Util.extractThumbNail(imageFilePath, THUMB_SIZE, THUMB_SIZE, true);
		} else {
			Log.e("MARR", "图片文件不存在");
			Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.belt_socialize_wechat);
			thumb = Bitmap.createScaledBitmap(b, THUMB_SIZE, THUMB_SIZE, true);
			b.recycle();
		}
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		Log.e("MARR", "处理后图片大小＝" + msg.thumbData.length);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WECHAT_SESSION goes to a chat and WECHAT_CIRCLE to the timeline.
		switch (sns) {
			case WECHAT_SESSION:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case WECHAT_CIRCLE:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
		}
		return req;
	}

}
