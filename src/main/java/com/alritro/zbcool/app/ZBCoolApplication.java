/*
 * On process start, sets up networking (Airport with an OkHttpPlane), image loading (Birdman with
 * a UILBird), the signed-in user store, the preferences cache, the social login and share
 * services, and JPush. Everything runs once in onCreate, before any activity is created.
 */
package com.alritro.zbcool.app;

import android.app.Application;

import com.alritro.belt.Belt;
import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.plane.OkHttpPlane;
import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.bird.UILBird;

import cn.jpush.android.api.JPushInterface;

public class ZBCoolApplication extends Application {

    // Placeholders: the real SNS keys are not in the repo.
    private static final String WEIBO_APP_KEY = "weibo_app_key";
    private static final String WEIBO_APP_SECRET = "weibo_app_secret";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WECHAT_APP_ID = "wechat_app_id";
    private static final String WECHAT_APP_SECRET = "wechat_app_secret";
    private static final String QQ_APP_ID = "qq_app_id";
    private static final String QQ_SCOPE = "all";

    @Override
    public void onCreate() {
        super.onCreate();
        Airport.init(this);
        Airport.setPlane(new OkHttpPlane(this));
        Birdman.setBird(new UILBird(this));
        // Creates the SignAnt singleton with the application context here, so later getInstance
        // calls may pass null.
        SignAnt.getInstance(this);
        // AppCache must be initialised before any putCache or getCache call; it happens here, once
        // per process.
        AppCache.init(this);

        Belt belt = Belt.getInstance();
        // Both WeChat targets receive the same app id and secret. QQ receives its scope where the
        // others receive a secret, and only Weibo gets a redirect URL.
        belt.setupSns(Belt.SNS.WEIBO, WEIBO_APP_KEY, WEIBO_APP_SECRET, WEIBO_REDIRECT_URL);
        belt.setupSns(Belt.SNS.WECHAT_SESSION, WECHAT_APP_ID, WECHAT_APP_SECRET, null);
        belt.setupSns(Belt.SNS.WECHAT_CIRCLE, WECHAT_APP_ID, WECHAT_APP_SECRET, null);
        belt.setupSns(Belt.SNS.QQ, QQ_APP_ID, QQ_SCOPE, null);

        JPushInterface.init(this);
    }
}
