/*
 * Displays a HandsOnGear from the intent in WebViewCommonActivity. Its detail is either a web
 * address to load or an HTML fragment.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritro.zbcool.bean.HandsOnGear;
import com.obtalio.lib.sandflow.SFIntent;

/**
 * Shows a HandsOnGear's detail (a URL, or else HTML) in WebViewCommonActivity's page, titled with the gear's name.
 */
public class HandsOnGearDescriptionActivity extends WebViewCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HandsOnGear gear = (HandsOnGear) getIntent().getSerializableExtra(SFIntent.EXTRA_DETAIL);
        // Checking for "http" also matches "https" addresses.
        boolean isUrl = gear.detail != null && gear.detail.startsWith("http");
        // The extras are rewritten before super.onCreate, so they are already in place when the
        // parent's onCreate runs.
        getIntent().putExtra(EXTRA_TITLE, TextUtils.isEmpty(gear.name) ? "产品介绍" : gear.name);
        // HTML details start from about:blank and are loaded over it below.
        getIntent().putExtra(EXTRA_HREF, isUrl ? gear.detail : "about:blank");
        super.onCreate(savedInstanceState);
        if (!isUrl) {
            // mWebView only exists after super.onCreate, so the HTML can only be loaded at this
            // point.
            mWebView.loadDataWithBaseURL(null, gear.detail, "text/html", "UTF-8", null);
        }
    }
}
