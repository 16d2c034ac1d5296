/*
 * Shares to Qzone with the same Tencent setup as QQ, inheriting appKey and auth and replacing only
 * share. It sends an image-and-text post whose image is a one-element list holding the ShareImage
 * URL, and it maps the SDK listener events to the share callback.
 */
package com.alritro.belt.sns;

import android.app.Activity;
import android.os.Bundle;

import com.alritro.belt.Belt;
import com.alritro.belt.ShareCallBack;
import com.alritro.belt.model.ShareContent;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class Qzone extends QQ {
	@Override
	public Object share(Activity activity, ShareContent shareContent, final ShareCallBack shareCallBack) {
		Tencent mTencent = Tencent.createInstance(appKey, activity.getApplicationContext());
		final Bundle params = new Bundle();
		// The keys come from QzoneShare, and the type is image-text, unlike the default type
		// QQ.share uses.
		params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		// 分享的文字标题
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareContent.getShareTextTitle());
		// 要分享的文字内容
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent.getShareTextContent());
		// 跳转到的页面
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareContent.getShareTargetUrl());
		// 分享的图片 URL
		ArrayList<String> imageUrls = new ArrayList<String>();
		// getShareImage() must be non-null here, as in QQ.share.
		imageUrls.add(shareContent.getShareImage().getImageUrl());
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		mTencent.shareToQzone(activity, params, new IUiListener() {
			@Override
			public void onError(UiError e) {
				// shareCallBack is called without a null check, so it must be supplied.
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

		// Returns the Tencent instance, like QQ.share.
		return mTencent;
	}
}
