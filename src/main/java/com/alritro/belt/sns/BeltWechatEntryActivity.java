/*
 * Receives WeChat's replies to login and share requests. Wechat stores the callbacks and the
 * target scene in this class's static fields before it sends a request. When WeChat returns,
 * onCreate or onNewIntent hands the intent to the SDK, which calls onResp. A login reply with a
 * code starts sendAuth, which trades the code for an access token and openid on a background
 * thread, while a share reply maps the error code to a share callback and a toast. onDestroy
 * clears all three statics, so every callback must fire before finish().
 */
package com.alritro.belt.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.belt.ShareCallBack;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BeltWechatEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Used both as JSON keys when reading the token reply and as the keys of the Bundle passed to
	 * onComplete.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String OPENID = "openid";
	private IWXAPI api;
	/**
	 * Set by Wechat.auth before the login request is sent, and read here when the reply arrives,
	 * possibly on sendAuth's background thread.
	 */
	static AuthCallback sAuthCallback;
	static ShareCallBack shareCallBack;
	/**
	 * Set by Wechat.share to WECHAT_SESSION or WECHAT_CIRCLE and handed back in onSuccess, so the
	 * caller learns which scene was shared to.
	 */
	static Belt.SNS currentSns;

	public static void setSns(Belt.SNS sns) {
		currentSns = sns;
	}

	public static void setShareCallBack(ShareCallBack shareCallBack) {
		BeltWechatEntryActivity.shareCallBack = shareCallBack;
	}

	public static void setsAuthCallback(AuthCallback authCallback) {
		sAuthCallback = authCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses Wechat.appId, so Wechat.setup must have run before this.
		api = WXAPIFactory.createWXAPI(this, Wechat.appId, false);
		Intent intent = getIntent();
		if (intent != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sAuthCallback = null;
		shareCallBack = null;
		currentSns = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new reply; the api created
		// in onCreate is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
		Log.e("MARR", "onNewIntent！");
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are ignored.
		switch (baseReq.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("MARR", "onResp");
		String result = "";
		// An approved login goes to the token exchange, which finishes the activity from its own
		// thread; a cancelled or denied one reports onException. Every other response is treated
		// as a share result.
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			Log.e("MARR", "微信登录：code:" + authResp.code);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// There is no finish() here because the thread in sendAuth finishes the activity
				// after its callback, and onDestroy would null the callback first.
				sendAuth(authResp.code);
			} else {
				if (sAuthCallback != null) {
					sAuthCallback.onException();
				}
				finish();
			}
		} else {
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = "分享成功";
					if (shareCallBack != null) {
						shareCallBack.onSuccess(currentSns);
					}
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = "分享取消";
					if (shareCallBack != null) {
						shareCallBack.onCancel();
					}
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					result = "分享被拒绝";
					if (shareCallBack != null) {
						shareCallBack.onFail();
					}
					break;
				default:
					result = "分享返回";
					if (shareCallBack != null) {
						shareCallBack.onFail();
					}
			}

			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			// 函数返回时，需要结束自己
			finish();
		}
	}

	public void sendAuth(final String code) {
		// Runs off the main thread because Android forbids network calls there, so the callbacks
		// below fire on this worker thread, not the UI thread.
		new Thread() {
			@Override
			public void run() {
				// Stays false unless onComplete was delivered, and decides whether onException
				// fires at the end.
				boolean completed = false;
				HttpsURLConnection accessCon = null;
				try {
					// 用 code 换取 access_token 和 openid
					StringBuilder url = new StringBuilder();
					url.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
					url.append("appid=");
					url.append(Wechat.appId);
					url.append("&secret=");
					url.append(Wechat.appSecret);
					url.append("&code=");
					url.append(code);
					url.append("&grant_type=authorization_code");
					URL getAccessUrl = new URL(url.toString());

					accessCon = (HttpsURLConnection) getAccessUrl.openConnection();
					if (accessCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// The builder is reused to collect the response body.
						url.setLength(0);
						BufferedReader reader = new BufferedReader(new InputStreamReader(accessCon.getInputStream()));
						String line = "";
						// Appends lines until readLine returns null or an empty line.
						while (!TextUtils.isEmpty(line = reader.readLine())) {
							url.append(line);
						}
						reader.close();
						JSONObject jsonObject = new JSONObject(url.toString());
						// getString throws JSONException when the key is missing. That ends in the
						// catch below, onException and then finish().
						String access_token = jsonObject.getString(ACCESS_TOKEN);
						String openid = jsonObject.getString(OPENID);
						// onComplete fires only when both values are non-empty. Otherwise
						// onException fires below and the activity finishes.
						if (null != sAuthCallback && !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
							Bundle bundle = new Bundle();
							bundle.putString(ACCESS_TOKEN, access_token);
							bundle.putString(OPENID, openid);
							Log.e("MARR", "微信回来的数据：" + openid);
							sAuthCallback.onComplete(bundle);
							completed = true;
						}
					} else {
						// HTTP_OK 定义为 200；这里如果不是 200，说明网络原因失败了，提示一下吧
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "网络异常，请重新尝试", Toast.LENGTH_LONG).show();
							}
						});
						// A non-200 response goes on to onException and finish() below.
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (accessCon != null) {
						accessCon.disconnect();
					}
				}
				// Reached after success, after a non-200 status and after any caught exception.
				if (!completed && null != sAuthCallback) {
					sAuthCallback.onException();
				}
				// finish() comes last so the statics are still set when the callbacks above run.
				finish();
			}
		}.start();
	}
}
