/*
 * Pairs a platform with the SDK object that its auth or share call returned, so that Belt can
 * later pass an activity result to the matching SDK.
 */
package com.alritro.belt;

import android.content.Intent;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

public class BeltSsoHandler {
    private Belt.SNS sns;
    /**
     * Held as Object. authorizeCallBack casts it to SsoHandler for WEIBO and to Tencent for QQ and
     * QZONE, so the stored type must match the platform or the cast throws ClassCastException.
     */
    private Object ssoHandler;

    public BeltSsoHandler(Belt.SNS sns, Object ssoHandler) {
        this.sns = sns;
        this.ssoHandler = ssoHandler;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        switch(sns){
            // Only WEIBO, QQ and QZONE forward the result; every other platform ignores it.
            case WEIBO:
                SsoHandler handler = (SsoHandler)ssoHandler;
                handler.authorizeCallBack(requestCode, resultCode, data);
                break;
            case QQ:
            case QZONE:
                // QQ and QZONE both use Tencent.onActivityResult. The case then falls into
                // default, which only breaks.
                Tencent tencent = (Tencent)ssoHandler;
                tencent.onActivityResult(requestCode, resultCode, data);
            default:
                break;
        }
    }
}
