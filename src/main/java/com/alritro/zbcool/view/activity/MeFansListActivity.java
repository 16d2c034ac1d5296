/*
 * Shows the user's fans as a paged list in a PageRecyclerView, loaded by MeFollowListPresenter
 * from the href passed in the ME_FANS_HREF extra. Each response arrives in onMeFocusList together
 * with a Page: page 1 replaces userList, later pages are appended to it, and the list's loading
 * status is set to END once the last page is reached. Scrolling to the last item passes
 * currentPage to the presenter's updateMeFollowList. Tapping an avatar opens UserActivity; tapping
 * the relation button asks for confirmation and posts a follow change, after which onFollowDone
 * requests the list again.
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
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.MeFollowListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.MeFollowerListView;
import com.alritro.zbcool.view.SimpleDividerItemDecoration;
import com.alritro.zbcool.view.adapter.MeFollowingListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeFansListActivity extends BaseActivity implements MeFollowerListView {
    public static final String ME_FANS_HREF = "me_fans_href";

    ProgressBar mProgressBar;

    SwipeRefreshLayout mSwipRefreshLayout;
    PageRecyclerView mRecyclerView;
    MeFollowingListAdapter adapter;

    //click事件
    View.OnClickListener clickListener;

    /**
     * Backing list shared with the adapter; it is changed in place so that the adapter keeps
     * seeing the same list object.
     */
    List<User> userList = new ArrayList<>();

    // 分页参数
    Page currentPage;

    /**
     * Holds the page from the latest successful response; it stays null until the first list
     * arrives.
     */
    MeFollowListPresenter meFocusFansListPresenter;

    String href;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because the href it reads is used by the first request and by
        // later refreshes.
        initData();
        initView();
        // Listeners set up in initView read this field only when they fire, so creating the
        // presenter after initView is fine.
        meFocusFansListPresenter = new MeFollowListPresenter(mActivity, this);
        meFocusFansListPresenter.getMeFollowList(href);
    }

    private void initData() {
        href = getIntent().getStringExtra(ME_FANS_HREF);
    }

    private void initView() {
        setContentView(R.layout.activity_me_focus_list);
        TextView title_tv = $(R.id.me_ff_title);
        title_tv.setText("我的粉丝");
        initProgressBar();
        back();
        mSwipRefreshLayout = $(R.id.me_focus_list_srfl);
        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                meFocusFansListPresenter.getMeFollowList(href);
                // The refresh spinner is hidden as soon as the request is sent, not when its
                // response arrives.
                mSwipRefreshLayout.setRefreshing(false);
            }
        });
        mRecyclerView = $(R.id.me_focus_list_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable item view carries its User as its tag, set by the adapter.
                User user = (User) v.getTag();
                switch (v.getId()) {
                    case R.id.follow_item_icon:
                        User detailUser = getUser(user);
                        followListUser2UserDetail(detailUser);
                        break;
                    case R.id.follow_item_relation:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                        // The prompt offers to unfollow if is_following is set, and to follow
                        // otherwise.
                        if (user.is_following) {
                            dialog.setMessage("取消关注");
                        } else {
                            dialog.setMessage("关注TA");
                        }
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mProgressBar.setVisibility(View.VISIBLE);
                                        doFollow(user);
                                    }
                                }
                        ).setNegativeButton("取消", null).create().show();
                        break;
                }
            }
        };
        adapter = new MeFollowingListAdapter(userList, mActivity, onClickListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                getResources()));
        mRecyclerView
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        mProgressBar.setVisibility(View.VISIBLE);
                        // The page from the last response goes to the presenter, and its result
                        // comes back through onMeFocusList.
                        meFocusFansListPresenter.updateMeFollowList(currentPage);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void initProgressBar() {
        mProgressBar = (ProgressBar) findViewById(R.id.me_focus_list_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
    }


    private void back() {
        $(R.id.me_focus_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The detail screen gets a new User whose href is this entry's user_href; no other field is
     * copied.
     */
    private User getUser(User user) {
        User newUser = new User();
        newUser.href = user.user_href;
        return newUser;
    }

    private void followListUser2UserDetail(User user) {
        Intent userIntent = new Intent(mActivity, UserActivity.class);
        // UserActivity reads the user from this extra key.
        userIntent.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(userIntent);
    }

    private void doFollow(User user) {
        meFocusFansListPresenter.postFollow(user);
    }

    @Override
    public void onMeFocusList(List<User> list, Page page) {
        // A null list means the load failed: a toast is shown and the progress bar hidden, while
        // currentPage and the list stay unchanged.
        if (list == null) {
            ToastUtils.showLong(mActivity, "加载失败，请重试！");
            mProgressBar.setVisibility(View.GONE);
        } else {
            currentPage = page;
            updateAdapter(list);
        }

    }

    /**
     * 关注或取消关注后更新RV
     *
     * @param user
     */
    @Override
    public void onFollowDone(User user) {
        if (user != null) {
            // following on the returned user picks which success toast is shown; either way the
            // list is requested again with the original href.
            if (user.following) {
                ToastUtils.showLong(this, "关注成功");
                meFocusFansListPresenter.getMeFollowList(href);
                updateRV(userList);
            } else {
                ToastUtils.showLong(this, "取消关注成功");
                meFocusFansListPresenter.getMeFollowList(href);
                updateRV(userList);
            }
        } else {
            ToastUtils.showLong(this, "操作失败！");
        }
    }

    private void updateRV(List<User> list) {
        // The list is copied first because callers pass userList itself, and clearing it before
        // copying would leave nothing to add back.
        List<User> items = new ArrayList<>(list);
        userList.clear();
        userList.addAll(items);
        adapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateAdapter(List<User> list) {
        // Page 1 starts a new list, as on first load or refresh; any later page is appended.
        if (currentPage.page == 1) {
            userList.clear();
        }
        userList.addAll(list);
        updateRecyclerView(currentPage);
        adapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateRecyclerView(Page currentPage) {
        // When page reaches pages, for example page 3 of 3, the list is marked END so scrolling to
        // the bottom loads nothing more; otherwise it is set to IDLE so the next page can load.
        if (currentPage.page >= currentPage.pages) {

            mRecyclerView.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRecyclerView.loadingStatus = PageRecyclerView.State.IDLE;
        }
        adapter.notifyDataSetChanged();
    }
}
