/*
 * Reads, writes and removes String values under string keys in one private preferences file opened
 * by init.
 */
package com.alritro.zbcool.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key to String cache kept in SharedPreferences. init must run first (the Application does it).
 */
public class AppCache {
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        // The application context is used, so no Activity is held by the static field.
        sPrefs = context.getApplicationContext().getSharedPreferences("app_cache", Context.MODE_PRIVATE);
    }

    public static void putCache(String key, String value) {
        // apply updates memory at once and writes to disk in the background; a later getCache
        // already sees the value.
        sPrefs.edit().putString(key, value).apply();
    }

    public static String getCache(String key) {
        // A key that was never stored, or was cleared, gives null.
        return sPrefs.getString(key, null);
    }

    public static void clear(String key) {
        sPrefs.edit().remove(key).apply();
    }

    public static void clearAll() {
        sPrefs.edit().clear().apply();
    }
}
