// Stand-in for the Weibo SDK's SsoHandler (no registry serves the SDK). It plays the installed Weibo app:
// authorize answers onComplete on the main thread with a new access_token and uid each time.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class SsoHandler {
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("uid", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000L, 10000000000L)));
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    // authorize answers directly, so no activity result belongs to this handler.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
