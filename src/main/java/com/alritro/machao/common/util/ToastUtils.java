/*
 * Thin wrappers that build and immediately show a text Toast, one LENGTH_SHORT and one
 * LENGTH_LONG.
 */
package com.alritro.machao.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
