// Stand-in for the Weibo SDK's WeiboShareSDK (no registry serves the SDK). Its API plays the installed
// Weibo app: sendRequest answers at once with an OK response sent, as the app does, to the activity of this
// package that declares the action ACTION_SDK_REQ_ACTIVITY; handleWeiboResponse hands it to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Intent intent = new Intent(ACTION_SDK_REQ_ACTIVITY);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(activity.getPackageName());
                intent.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
                intent.putExtra(EXTRA_TRANSACTION, request.transaction);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (!intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
