// Stand-in for the QQ SDK's Tencent (no registry serves the SDK): it plays the installed QQ app, so login
// and shares answer onComplete on the main thread; login hands out a new openid and access_token each time.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private String mAccessToken;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        mAccessToken = newId();
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        values.put("openid", newId());
        values.put("access_token", mAccessToken);
        values.put("expires_in", 7776000);
        complete(listener, new JSONObject(values));
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, shareResult());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, shareResult());
    }

    // Answers are delivered straight to the listeners, so no activity result belongs to this instance.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static JSONObject shareResult() {
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        return new JSONObject(values);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void complete(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
