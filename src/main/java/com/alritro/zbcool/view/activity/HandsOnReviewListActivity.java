/*
 * Shows a paged, pull-to-refresh list of hands-on reviews, starting from the HREF in the intent.
 * onCreate and pull-to-refresh request the start link, and reaching the last item requests
 * mPage.next. onHandsOnReviewListUpdate either replaces or extends the list the adapter shares,
 * then sets the loading state. Tapping an item opens HandsOnReviewDetailActivity with that review.
 * Both loading more and tapping log analytics events.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.presenter.HandsOnReviewListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.HandsOnReviewListView;
import com.alritro.zbcool.view.adapter.HandsOnReviewRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HandsOnReviewListActivity extends BaseActivity implements HandsOnReviewListView {

    //<editor-fold desc="声明">

    private Page mPage;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than reassigned.
     */
    private List<HandsOnReview> mHandsOnReviewList = new ArrayList<>();
    private HandsOnReviewRecyclerViewAdapter mHandsOnReviewRVAdapter;
    /**
     * Start link for the first page, reused by every pull-to-refresh.
     */
    private String mHref;

    private HandsOnReviewListPresenter mHandsOnReviewListPresenter;
    PageRecyclerView mRv;
    SwipeRefreshLayout mSrl;

    //</editor-fold>

    //<editor-fold desc="生命周期">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandsOnReviewListPresenter = new HandsOnReviewListPresenter(getActivity(), this);

        // Views are built first, because the response callback uses mRv, mSrl and the adapter.
        initView();
        initData();
        updateData();
    }

    //</editor-fold>

    //<editor-fold desc="内部方法">

    private void initView() {
        setContentView(R.layout.activity_list);

        initTitleBar();
        initSwipeRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        ((TextView) $(R.id.title_bar_title_tv)).setText("评测报告");

        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSwipeRefreshLayout() {

        mSrl = $(R.id.srl);

        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void initRecyclerView() {

        mRv = $(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is cast to a review, so every item view wired to this listener must
                // carry one.
                HandsOnReview data = (HandsOnReview) view.getTag();
                navigateToReviewDetail(data);
            }
        };

        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                updateDataMore();
            }
        });

        mHandsOnReviewRVAdapter = new HandsOnReviewRecyclerViewAdapter(mActivity, mHandsOnReviewList, itemClickListener);
        mRv.setAdapter(mHandsOnReviewRVAdapter);
    }

    private void initData() {
        mHref = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
    }

    //</editor-fold>

    //<editor-fold desc="业务方法">

    private void updateData() {
        mHandsOnReviewListPresenter.getHandsOnReviewListFromNet(mHref);
    }

    private void updateDataMore() {
        // Logs an analytics event before each load-more request.
        MobclickAgent.onEvent(getActivity(), "handson_report_list_more");
        // Requires mPage to have been set by an earlier list response.
        mHandsOnReviewListPresenter.getHandsOnReviewListFromNet(mPage.next);
    }

    private void updateRecyclerView(Page page) {

        // Example: page 4 of 4 gives END; page 1 of 4 gives IDLE, so the list can still page
        // forward.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        }
        else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }

        mHandsOnReviewRVAdapter.notifyDataSetChanged();
    }

    //</editor-fold>

    //<editor-fold desc="implements HandsOnReviewListView">

    @Override
    public void onHandsOnReviewListUpdate(List<HandsOnReview> list, Page page) {
        mPage = page;

        // Page 1, from onCreate or a refresh, replaces the list; later pages are appended.
        if (mPage.page == 1) {
            mHandsOnReviewList.clear();
        }
        mHandsOnReviewList.addAll(list);
        updateRecyclerView(mPage);

        // Stops the refresh spinner after any page arrives, including load-more pages.
        mSrl.setRefreshing(false);
    }

    //</editor-fold>

    //<editor-fold desc="导航方法">

    @Override
    public void navigateToReviewDetail(HandsOnReview data) {
        // Logs an analytics event for every item opened.
        MobclickAgent.onEvent(getActivity(), "handson_report_list_click");
        Intent intent = new Intent(getActivity(), HandsOnReviewDetailActivity.class);
        // The review goes serialized under the DETAIL key, which HandsOnReviewDetailActivity reads
        // in initData.
        intent.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", data);

        startActivity(intent);
    }

    //</editor-fold>
}
