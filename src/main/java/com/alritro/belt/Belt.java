/*
 * Single entry point for social login and sharing. setupSns stores each platform's keys, and auth
 * and share get a platform object from SnsFactory and call it. Platforms whose SDK needs the host
 * activity's result (Weibo, QQ) are wrapped in a BeltSsoHandler and queued. The host must then
 * pass its activity result to ssoHandlerAuthorizeCallBack, which forwards it to every queued
 * handler and empties the queue. The platforms share only the static setup state and this queue.
 */
package com.alritro.belt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alritro.belt.model.ShareContent;
import com.alritro.belt.sns.QQ;
import com.alritro.belt.sns.WechatCircle;
import com.alritro.belt.sns.WechatSession;
import com.alritro.belt.sns.Weibo;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class Belt {
    /**
     * Created lazily by getInstance and held for the life of the process.
     */
    private static Belt sBelt;
    /**
     * Handlers waiting for an activity result. auth and share add to it;
     * ssoHandlerAuthorizeCallBack delivers one result to all of them and then clears it, so each
     * handler is used for exactly one result.
     */
    private List<BeltSsoHandler> mSsoHandlers = new ArrayList<>();
    /**
     * name is the display label and shareParam a per-platform share string, which is empty for QQ
     * and DOUBAN.
     */
    public enum SNS {

        WEIBO ("微博",  "WeiBo"),
        QZONE ("QQ空间","Qzone"),
        QQ    ("QQ",    ""),
        WECHAT_SESSION ("微信对话","WechatSession"),
        WECHAT_CIRCLE  ("微信朋友圈","WechatTimeLine"),
        DOUBAN ("豆瓣","");

        public String name;
        public String shareParam;

        SNS(String name, String shareParam) {
            this.name = name;
            this.shareParam = shareParam;
        }
    }

    private Belt(){
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static Belt getInstance() {
            if(sBelt == null) {
                synchronized (Belt.class) {
                    if(sBelt == null) {
                        sBelt = new Belt();
                    }
                }
            }
            return sBelt;
    }

    /**
     * Only Weibo takes redirectUrl; the others ignore it. QZONE is set up through QQ with the same
     * key and secret, and DOUBAN configures nothing.
     */
    public void setupSns(SNS sns, String appKey, String appSecret, String redirectUrl) {
        switch (sns){
            case WEIBO:
                Weibo.setup(appKey,appSecret,redirectUrl);
                break;
            case WECHAT_SESSION:
                WechatSession.setup(appKey,appSecret);
                break;
            case WECHAT_CIRCLE:
                WechatCircle.setup(appKey,appSecret);
                break;
            case QQ:
                QQ.setup(appKey,appSecret);
                break;
            case QZONE:
                QQ.setup(appKey,appSecret);
            default:
                break;
        }
    }

    /**
     * Call this from the host activity's result callback after auth or share, or the queued SDK
     * handlers never see the result.
     */
    public void ssoHandlerAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        for(BeltSsoHandler beltSsoHandler:mSsoHandlers) {
            beltSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Clearing here means that a second activity result reaches no handler until another auth
        // or share call queues one.
        mSsoHandlers.clear();
    }

    /**
     * WEIBO and QQ register a handler for the activity result. Both WeChat values use WECHAT_CIRCLE
     * auth, QZONE uses QQ auth, and DOUBAN does nothing.
     */
    public void auth(Activity activity, Belt.SNS sns, AuthCallback authCallback) {
        Object ssoHandler;
        BeltSsoHandler beltSsoHandler;
        switch (sns){//选择走(认证类)的途径
            case WEIBO:
                ssoHandler = SnsFactory.getSns(SNS.WEIBO).auth(activity,authCallback);
                beltSsoHandler = new BeltSsoHandler(SNS.WEIBO,ssoHandler);
                mSsoHandlers.add(beltSsoHandler);
                break;
            case WECHAT_SESSION:
            case WECHAT_CIRCLE:
                //微信对话与朋友圈共用同一认证途径
                SnsFactory.getSns(SNS.WECHAT_CIRCLE).auth(activity, authCallback);
                break;
            case QQ:
            case QZONE:
                //传入QQ空间则走QQ
                ssoHandler = SnsFactory.getSns(SNS.QQ).auth(activity, authCallback);
                beltSsoHandler = new BeltSsoHandler(SNS.QQ,ssoHandler);
                mSsoHandlers.add(beltSsoHandler);
                break;
            default:
                break;
        }
    }

    public void share(Activity activity, ShareContent shareContent, SNS sns, ShareCallBack shareCallBack) {
        Object ssoHandler;
        BeltSsoHandler beltSsoHandler;

        Log.e("MARR","belt的分享 内容＝"+shareContent);
        //调用相应平台的share分享方法；DOUBAN 没有平台可分享
        ssoHandler = sns == SNS.DOUBAN ? null : SnsFactory.getSns(sns).share(activity, shareContent, shareCallBack);

        switch (sns){
            case WEIBO:
                break;
            case WECHAT_SESSION:
                break;
            case WECHAT_CIRCLE:
                break;
            case QQ:
            case QZONE:
                //QQ空间会和QQ一起走
                Tencent tencent = (Tencent)ssoHandler;

                beltSsoHandler = new BeltSsoHandler(sns, tencent);
                mSsoHandlers.add(beltSsoHandler);
                break;
            case DOUBAN:
                break;
            default:
                break;
        }
    }

    /**
     * Shares the same content to each listed platform in turn, with a null activity and a null
     * callback.
     */
    public void share(ShareContent shareContent, Belt.SNS... snses) {
        for(SNS sns : snses) {
            share(null, shareContent, sns, null);
        }
    }
}
