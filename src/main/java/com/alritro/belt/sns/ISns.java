/*
 * Common contract each network implements: auth starts a login and share sends ShareContent, and
 * both return an SDK object or null.
 */
package com.alritro.belt.sns;

import android.app.Activity;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;

public interface ISns {

	public Object auth(Activity activity, AuthCallback authCallback);

	public Object share(Activity activity, ShareContent shareContent, ShareCallBack shareCallBack);
}
