/*
 * Exposes Wechat through ISns for chat sharing: auth is unchanged, and share fixes the scene to
 * WECHAT_SESSION, which the entry activity passes back in onSuccess.
 */
package com.alritro.belt.sns;

import android.app.Activity;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;

public class WechatSession extends Wechat implements ISns {

	public WechatSession() {
	}

	@Override
	public Object auth(Activity activity, AuthCallback authCallback) {
		return super.auth(activity, authCallback);
	}

	@Override
	public Object share(Activity activity, ShareContent shareContent, ShareCallBack shareCallBack) {
		return super.share(Belt.SNS.WECHAT_SESSION, activity, shareContent, shareCallBack);
	}
}
