/*
 * Exposes Wechat through ISns for timeline sharing: auth is unchanged, and share fixes the scene
 * to WECHAT_CIRCLE, which the entry activity passes back in onSuccess.
 */
package com.alritro.belt.sns;

import android.app.Activity;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;

public class WechatCircle extends Wechat implements ISns {

	public WechatCircle() {
	}

	@Override
	public Object auth(Activity activity, AuthCallback authCallback) {
		return super.auth(activity, authCallback);
	}

	@Override
	public Object share(Activity activity, ShareContent shareContent, ShareCallBack shareCallBack) {
		return super.share(Belt.SNS.WECHAT_CIRCLE, activity, shareContent, shareCallBack);
	}

}
