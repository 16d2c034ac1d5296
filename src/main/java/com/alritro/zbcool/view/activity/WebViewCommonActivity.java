/*
 * Shows one web page in a WebView, with the address and an optional title taken from the
 * EXTRA_HREF and EXTRA_TITLE intent extras. onCreate reads both extras before it builds the views,
 * because the title bar depends on the title, and then loads the address.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseActivity;

public class WebViewCommonActivity extends BaseActivity {

    public static final String EXTRA_HREF = "extra_href";
    public static final String EXTRA_TITLE = "extra_title";
    private String mHref;
    private String mTitle;

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHref = getIntent().getStringExtra(EXTRA_HREF);
        // A null or empty link falls back to a fixed home address, so the WebView always has a URL
        // to load.
        if (TextUtils.isEmpty(mHref)) {
            mHref = "http://home.example";
        }
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        
        initView();
        // After the fallback above, mHref is never empty here.
        updateWebView(mHref);
    }

    private void initView() {
        setContentView(R.layout.activity_about);
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        View rl = $(R.id.title_bar_rl);
        // Without a title, the whole title bar row is hidden, including its back button, and no
        // click listener is set.
        if (TextUtils.isEmpty(mTitle)) {
            rl.setVisibility(View.GONE);
        } else {
            TextView tv = $(R.id.title_bar_title_tv);
            tv.setText(mTitle);

            $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initWebView() {
        mWebView = $(R.id.wv);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);  // 启用javascript
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小
        webSettings.setLightTouchEnabled(true);  // 激活元素获得焦点之类
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);    // 支持Html视窗meta tag的设定
        mWebView.setHapticFeedbackEnabled(false); // 使手指加长按时无震动
        mWebView.setInitialScale(0);             // 使屏幕能显示网页的全貌
    }

    private void updateWebView(String url) {
        mWebView.loadUrl(url);
    }

}
