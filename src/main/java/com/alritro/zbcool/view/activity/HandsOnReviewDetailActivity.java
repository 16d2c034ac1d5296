/*
 * Shows one hands-on review as a web page, with a comment count, a share action and a way into its
 * comments. onCreate renders the review passed in the intent right away, then asks the presenter
 * for full details. onHandsOnReviewDetailUpdate replaces the held review, gear, links and comments
 * and renders again. The comments screen is reached through the link whose rel is comments among
 * the links from that update, so tapping comments does nothing until the presenter has delivered
 * them.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alritro.belt.model.ShareContent;
import com.alritro.belt.model.ShareImage;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.presenter.HandsOnReviewDetailPresenter;
import com.alritro.zbcool.util.BeltUtils;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.HandsOnReviewDetailView;

import java.util.ArrayList;
import java.util.List;

public class HandsOnReviewDetailActivity extends BaseActivity implements HandsOnReviewDetailView {

    /**
     * Starts as an empty object but is overwritten from the intent in initData.
     */
    private HandsOnReview mHandsOnReview = new HandsOnReview();
    private HandsOnGear mHandsOnGear = new HandsOnGear();
    /**
     * Empty until the presenter responds; navigateToHandsOnReviewCommentList searches it.
     */
    private List<Link> mLinkList = new ArrayList<>();
    private List<HandsOnReviewComment> mHandsOnReviewCommentList = new ArrayList<>();
    private HandsOnReviewDetailPresenter mHandsOnReviewDetailPresenter;

    WebView mWebView;

    //<editor-fold desc="生命周期">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandsOnReviewDetailPresenter = new HandsOnReviewDetailPresenter(getActivity(), this);

        initView();
        initData();
        // The intent's review is rendered before the network request, so the page and count show
        // without waiting for details.
        updateView();
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView so it releases its resources along with the activity.
        mWebView.destroy();
    }

    //</editor-fold>

    //<editor-fold desc="内部方法">

    private void initData() {
        mHandsOnReview = (HandsOnReview) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
    }

    private void updateData() {
        // Hands over the whole review object; the presenter replies through
        // onHandsOnReviewDetailUpdate.
        mHandsOnReviewDetailPresenter.getHandsOnReviewDetail(mHandsOnReview);
    }

    private void initView() {
        setContentView(R.layout.activity_hands_on_review_detail);

        initTitleBar();
        initWebView();
        initBottomBar();
    }

    private void initTitleBar() {
        ((TextView) $(R.id.title_bar_title_tv)).setText("评测");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        mWebView = $(R.id.wv);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        mWebView.setHapticFeedbackEnabled(false);
        // A scale of 0 leaves the initial zoom to the WebView's default.
        mWebView.setInitialScale(0);
    }

    private void initBottomBar() {

        $(R.id.share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        $(R.id.comment_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHandsOnReviewCommentList();
            }
        });
    }

    private void share() {
        ShareContent shareContent = new ShareContent();
        // The review title is the share text, and its content URL, the same one loaded in the
        // WebView, is the share target.
        shareContent.setShareTextTitle("来自装备酷的测评报告");
        shareContent.setShareTextContent(mHandsOnReview.title);
        shareContent.setShareTargetUrl(mHandsOnReview.content);
        ShareImage shareImage = new ShareImage();
        // The share image comes from converting the WebView's current view through
        // Utils.convertViewToFile.
        shareImage.setImageUrl(Utils.convertViewToFile(mWebView));
        shareContent.setShareImage(shareImage);

        // The review id is sent as a string along with the Gear share source.
        BeltUtils.share(mActivity, BeltUtils.ShareSource.Gear, shareContent, String.valueOf(mHandsOnReview.id));
    }

    //</editor-fold>

    //<editor-fold desc="视图更新">

    private void updateView() {
        updateWebView();
        updateBottomBar();
    }

    private void updateWebView() {
        // The content field holds a URL here, which is loaded directly.
        mWebView.loadUrl(mHandsOnReview.content);
    }

    /**
     * Concatenating with an empty string makes setText always receive text, whatever type the
     * count field has.
     */
    private void updateBottomBar() {
        ((TextView) $(R.id.comment_count_tv)).setText("" + mHandsOnReview.comments);
    }

    //</editor-fold>

    //<editor-fold desc="implements HandsOnReviewDetailView">

    @Override
    public void onHandsOnReviewDetailUpdate(HandsOnReview handsOnReview, HandsOnGear handsOnGear, List<Link> linkList, List<HandsOnReviewComment> handsOnReviewCommentList) {
        // The presenter's objects replace the fields outright; nothing is merged with the review
        // from the intent.
        mHandsOnReview = handsOnReview;
        mHandsOnGear = handsOnGear;
        mLinkList = linkList;
        mHandsOnReviewCommentList = handsOnReviewCommentList;

        updateView();
    }

    //</editor-fold>

    //<editor-fold desc="导航方法">

    private void navigateToHandsOnReviewCommentList() {
        // Only the first link whose rel is comments is used. If there is none, the tap does
        // nothing.
        for (Link link: mLinkList) {
           if (TextUtils.equals(link.rel, "comments")) {
                Intent intent = new Intent(getActivity(), HandsOnReviewCommentListActivity.class);
                // The link's href becomes the HREF extra that HandsOnReviewCommentListActivity
                // reads to fetch and post comments.
                intent.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", link.href);
                startActivity(intent);

                break;
            }
        }

    }

    //</editor-fold>
}
