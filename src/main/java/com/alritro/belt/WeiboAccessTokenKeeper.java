/*
 * Stores the uid, token string and expiry time of a Weibo access token in one private preferences
 * file, and can wipe that file. Weibo.auth writes here right after a login whose session is valid;
 * both methods open the same file by name.
 */
package com.alritro.belt;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences.
 */
public class WeiboAccessTokenKeeper {
    /**
     * Both methods open this file name, so clear wipes exactly what writeAccessToken wrote.
     */
    private static final String PREFERENCES_NAME = "belt_weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // commit writes synchronously, so the token is on disk before this returns; its boolean
        // result is ignored.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /**
     * Removes every key in the file, not only the three token keys.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
