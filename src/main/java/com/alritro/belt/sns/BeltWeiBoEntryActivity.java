/*
 * Receives Weibo's reply to a share request. The share callback is stored statically through
 * setShareCallBack before the request. onCreate and onNewIntent pass the intent to the Weibo SDK,
 * which calls onResponse, and that reports the result, shows a toast and finishes. onDestroy
 * clears the callback.
 */
package com.alritro.belt.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alritro.belt.Belt;
import com.alritro.belt.ShareCallBack;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class BeltWeiBoEntryActivity extends Activity implements IWeiboHandler.Response {
	static ShareCallBack shareCallBack;
	IWeiboShareAPI iWeiboShareAPI;

	public static void setShareCallBack(ShareCallBack shareCallBack) {
		BeltWeiBoEntryActivity.shareCallBack = shareCallBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses Weibo.appKey, so it must be set before a reply arrives.
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Weibo.appKey);
		Intent intent = getIntent();
		if (intent != null) {
			iWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest reply before handing it to the SDK.
		setIntent(intent);
		iWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		Log.e("MARR", "weibo onResp" + baseResponse.errCode);
		// Only success, cancel and failure are reported; any other code just finishes, with no
		// callback or toast.
		switch (baseResponse.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				if (shareCallBack != null) {
					shareCallBack.onSuccess(Belt.SNS.WEIBO);
				}
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
				if (shareCallBack != null) {
					shareCallBack.onCancel();
				}
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, "分享失败" + "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
				if (shareCallBack != null) {
					shareCallBack.onFail();
				}
				break;
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("MARR", "BeltWeiBoEntryActivity ---- onActivityResult");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, replies reach no callback until setShareCallBack is called again.
		shareCallBack = null;
	}
}
