package com.alritro.zbcool.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user's token and id, kept in SharedPreferences. The first getInstance call needs a
 * Context (the Application makes it); later calls may pass null.
 */
public class SignAnt {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID = "id";
    private static SignAnt sInstance;

    private SharedPreferences mPrefs;

    private SignAnt(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("sign_ant", Context.MODE_PRIVATE);
    }

    public static synchronized SignAnt getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SignAnt(context);
        }
        return sInstance;
    }

    public String getToken() {
        return mPrefs.getString(KEY_TOKEN, null);
    }

    public String getId() {
        return mPrefs.getString(KEY_ID, null);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public void setUser(String token, String id) {
        mPrefs.edit().putString(KEY_TOKEN, token).putString(KEY_ID, id).apply();
    }

    public void clearUser() {
        mPrefs.edit().remove(KEY_TOKEN).remove(KEY_ID).apply();
    }

    /**
     * When signed out, tells the user to sign in first and returns false.
     */
    public static boolean isLoginAndShowDialog(Activity activity) {
        if (getInstance(activity).isLogin()) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage("请先登录")
                .setPositiveButton("确定", null)
                .show();
        return false;
    }
}
