// Stand-in for the Weibo SDK's AuthInfo (no registry serves the SDK); the stand-in sign-in needs none of it.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
