/*
 * Shows a paged list of users loaded by MeFollowListPresenter from the href passed in the
 * launching intent, and lets the viewer open a user's detail screen or confirm a follow or
 * unfollow. onCreate reads the href, builds the views, then asks for the first page. Results come
 * back through onMeFocusList and onFollowDone. userList is the one list the adapter was built
 * with, so every update clears or appends to it in place and then notifies the adapter. mPage
 * holds the last page received and drives both the load-more request and the recycler's loading
 * state.
 */
package com.alritro.zbcool.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.MeFocusFansUser;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.MeFollowListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.MeFollowerListView;
import com.alritro.zbcool.view.SimpleDividerItemDecoration;
import com.alritro.zbcool.view.adapter.MeFollowerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeFocusListActivity extends BaseActivity implements MeFollowerListView {

    /**
     * Intent extra key under which callers put the String href whose list is loaded.
     */
    public static final String ME_FOCUS_HREF = "me_focus_href";
    MeFollowerListAdapter adapter;
    MeFocusFansUser user;
    /**
     * Handed to the adapter once and never reassigned; it is only cleared and refilled.
     */
    List<User> userList = new ArrayList<>();
    String href;
    // refresh
    SwipeRefreshLayout mSwipRefreshLayout;
    MeFollowListPresenter meFocusFansListPresenter;
    PageRecyclerView mRecyclerView;
    ProgressBar mProgressBar;
    /**
     * Stays null until onMeFocusList first delivers a non-null list.
     */
    Page mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

        // The listeners set up in initView read this field only when they fire, so creating the
        // presenter after initView is enough.
        meFocusFansListPresenter = new MeFollowListPresenter(mActivity, this);
        meFocusFansListPresenter.getMeFollowList(href);
    }

    private void initData() {
        href = getIntent().getStringExtra(ME_FOCUS_HREF);
    }

    private void initView() {
        setContentView(R.layout.activity_me_focus_list);
        mProgressBar = (ProgressBar) findViewById(R.id.me_focus_list_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);

        back();

        mSwipRefreshLayout = $(R.id.me_focus_list_srfl);
        mRecyclerView = $(R.id.me_focus_list_rv);

        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the original href; the swipe indicator is hidden at once, not when
                // the data arrives.
                meFocusFansListPresenter.getMeFollowList(href);
                mSwipRefreshLayout.setRefreshing(false);
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable row view carries its User as the tag, which both cases cast back.
                final User user = (User) v.getTag();
                switch (v.getId()) {
                    case R.id.follow_item_icon:
                        // The detail screen gets a new User whose only field set is href, copied
                        // from the row's user_href.
                        User u = getUser(user);
                        followListUser2UserDetail(u);
                        break;

                    case R.id.follow_item_relation:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                        // The dialog text follows the row's current is_following flag. Confirming
                        // shows the progress bar and posts the toggle through the presenter.
                        if (user.is_following) {
                            dialog.setMessage("取消关注");
                        } else {
                            dialog.setMessage("关注TA");
                        }

                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mProgressBar.setVisibility(View.VISIBLE);
                                        doFollow(user);
                                    }
                         }).setNegativeButton("取消", null)
                            .create().show();
                        break;
                }
            }
        };

        adapter = new MeFollowerListAdapter(userList, mActivity, onClickListener);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mProgressBar.setVisibility(View.VISIBLE);
                // Passes the last received Page so the presenter can fetch what follows it.
                meFocusFansListPresenter.updateMeFollowList(mPage);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void back() {
        $(R.id.me_focus_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private User getUser(User user) {
        User u = new User();
        u.href = user.user_href;

        return u;
    }

    private void followListUser2UserDetail(User user) {
        Intent i = new Intent(mActivity, UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    private void doFollow(User user) {
        meFocusFansListPresenter.postFollow(user);
    }

    @Override
    public void onMeFocusList(List<User> list, Page page) {
        // A null list marks a failed load; mPage and the rows are left as they were.
        if (list == null) {
            ToastUtils.showLong(mActivity, "加载失败，请重试！");
            mProgressBar.setVisibility(View.GONE);
        } else {
            mPage = page;
            updateAdapter(list);
        }
    }

    @Override
    public void onFollowDone(User user) {
        if (user != null) {
            // The reply's following flag only picks the toast; both branches reload the list from
            // href.
            if (user.following) {
                ToastUtils.showLong(mActivity, "关注成功");
                meFocusFansListPresenter.getMeFollowList(href);
                updateRV(userList);
            } else {
                ToastUtils.showLong(mActivity, "取消关注成功");
                meFocusFansListPresenter.getMeFollowList(href);
                updateRV(userList);
            }
        } else {
            ToastUtils.showLong(mActivity, "操作失败！");
        }
    }

    private void updateRV(List<User> list) {
        // copy first, the list may be userList itself
        List<User> items = new ArrayList<>(list);
        userList.clear();
        userList.addAll(items);
        adapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateAdapter(List<User> list) {
        // Page 1 replaces the rows and later pages append. For example, page 1 with 20 users and
        // then page 2 with 20 leaves 40 rows.
        if (mPage.page == 1) {
            userList.clear();
        }
        userList.addAll(list);
        updateRecyclerView(mPage);
        adapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateRecyclerView(Page page) {
        // Page 2 of 3 sets IDLE; page 3 of 3, or any page past the count, sets END.
        if (page.page >= page.pages) {
            mRecyclerView.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRecyclerView.loadingStatus = PageRecyclerView.State.IDLE;
        }
        adapter.notifyDataSetChanged();
    }
}
