package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.view.BaseActivity;
import com.obtalio.lib.sandflow.SFIntent;

/**
 * Shows a HandsOnGear's detail (a URL, or else HTML) in a WebView, like WebViewCommonActivity.
 */
public class HandsOnGearDescriptionActivity extends BaseActivity {

    private HandsOnGear mHandsOnGear;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandsOnGear = (HandsOnGear) getIntent().getSerializableExtra(SFIntent.EXTRA_DETAIL);
        setContentView(R.layout.activity_about);
        initTitleBar();
        initWebView();
        updateWebView(mHandsOnGear.detail);
    }

    private void initTitleBar() {
        TextView tv = (TextView) $(R.id.title_bar_title_tv);
        tv.setText(TextUtils.isEmpty(mHandsOnGear.name) ? "产品介绍" : mHandsOnGear.name);
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        mWebView = (WebView) $(R.id.wv);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setInitialScale(0);
    }

    private void updateWebView(String detail) {
        if (detail != null && detail.startsWith("http")) {
            mWebView.loadUrl(detail);
        } else {
            mWebView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
        }
    }
}
