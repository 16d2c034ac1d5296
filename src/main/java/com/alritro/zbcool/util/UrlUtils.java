/*
 * Appends the session token as a URL-encoded token query parameter to a link.
 */
package com.alritro.zbcool.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alritro.machao.common.util.NetUtils;
import com.alritro.zbcool.app.SignAnt;

public class UrlUtils {

    private static final String KEY_TOKEN = "token";

    public static String updateHrefWithToken(Context context, String href) {
        // Null or empty input returns an empty string rather than a URL holding only the token.
        if (TextUtils.isEmpty(href)) {
            Log.e("", "href is null");
            return "";
        }

        StringBuilder hrefSB = new StringBuilder(href);

        // Picks the separator by whether a ? is already present: page?id=3 becomes
        // page?id=3&token=..., and page becomes page?token=...
        if (hrefSB.indexOf("?") != -1) {
            hrefSB.append("&");
        } else {
            hrefSB.append("?");
        }

        hrefSB.append(KEY_TOKEN);
        hrefSB.append("=");
        hrefSB.append(NetUtils.urlEncodeStr(SignAnt.getInstance(context).getToken()));
        return hrefSB.toString();
    }

    public static String updateHrefWithToken(String href) {
        return updateHrefWithToken(null, href);
    }

}
