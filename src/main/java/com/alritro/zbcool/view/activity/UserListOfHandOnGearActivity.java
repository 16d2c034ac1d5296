/*
 * Shows a paged list of users for a hands-on item, loaded from the link passed in the intent.
 * onCreate builds the views, reads the intent extras and then asks the presenter for the first
 * page; the presenter is given this activity as its view, and each page comes back through
 * onUserListUpdate. Pull-to-refresh repeats the first request, and reaching the last row requests
 * the link that the last Page held in next. mUserList is the one list the adapter was built with,
 * so it is changed in place and the adapter is only notified.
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
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.UserListOfHandsOnGearPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.UserListView;
import com.alritro.zbcool.view.adapter.UserRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserListOfHandOnGearActivity extends BaseActivity implements UserListView {

    private HandsOnGear mHandsOnGear;
    private String mHref;
    private List<User> mUserList = new ArrayList<>();

    private UserRecyclerViewAdapter mUserRecyclerViewAdapter;

    PageRecyclerView mRv;
    SwipeRefreshLayout mSrl;

    private Page mPage;
    private UserListOfHandsOnGearPresenter mUserListOfHandsOnGearPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserListOfHandsOnGearPresenter = new UserListOfHandsOnGearPresenter(getActivity(), this);

        // updateData reads mHref, which initData sets, and may stop the spinner in mSrl, which
        // initView sets, so it runs last.
        initView();
        initData();
        updateData();
    }

    private void initView() {
        setContentView(R.layout.activity_list);
        initTitleBar();
        initSwipeRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        TextView tv = $(R.id.title_bar_title_tv);
        tv.setText("评测用户名单");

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
                // The row's User comes from the clicked view's tag. Only the avatar view is
                // handled; clicks on other ids fall through the switch and do nothing.
                User user = (User) view.getTag();
                switch (view.getId()) {
                    case R.id.avatar_iv:
                        navigateToUserDetail(user);
                        break;
                }
            }
        };
        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                updateDataMore();
            }
        });

        mUserRecyclerViewAdapter = new UserRecyclerViewAdapter(mActivity, mUserList, itemClickListener);
        mRv.setAdapter(mUserRecyclerViewAdapter);
    }

    private void initData() {
        mHandsOnGear = (HandsOnGear) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
        mHref = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
    }

    private void updateData() {
        // Requests are only made for a logged-in user. Otherwise nothing is fetched and the spinner stops.
        if (SignAnt.getInstance(getActivity()).isLogin()) {
            mUserListOfHandsOnGearPresenter.getUserListOfHandsOnGearFromNet(mHref);
        } else {
            mSrl.setRefreshing(false);
        }
    }

    /**
     * Unlike updateData, this leaves the spinner alone when logged out. It also logs an analytics
     * event before requesting the next link.
     */
    private void updateDataMore() {
        if (SignAnt.getInstance(getActivity()).isLogin()) {
            MobclickAgent.onEvent(getActivity(), "handson_user_list_more");
            mUserListOfHandsOnGearPresenter.getUserListOfHandsOnGearFromNet(mPage.next);
        }
    }

    private void updateRecyclerView(Page page) {
        // The list ends once the current page reaches the total. For example, page 3 of 3 sets
        // END, and page 1 of 3 sets IDLE so the last-row listener can load again.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mUserRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserListUpdate(List<User> list, Page page) {
        mPage = page;
        // Page 1 marks a fresh load such as a refresh, so the old rows are dropped rather than
        // duplicated. Later pages are appended after them.
        if (mPage.page == 1) {
            mUserList.clear();
        }

        mUserList.addAll(list);

        updateRecyclerView(mPage);

        // The spinner is stopped for both refresh and next-page results.
        mSrl.setRefreshing(false);
    }

    @Override
    public void navigateToUserDetail(User data) {
        MobclickAgent.onEvent(getActivity(), "handson_avatar_click");
        // The chosen User is sent under the same DETAIL extra key that this screen reads its own
        // input from.
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", data);
        startActivity(i);
    }

}
