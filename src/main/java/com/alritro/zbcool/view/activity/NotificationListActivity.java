/*
 * Lists the user's notifications with pull-to-refresh and paging. The starting URL comes from the
 * intent. It is fetched in onCreate and again on every refresh, while scrolling to the last row
 * fetches the next link from the latest Page. onNotificationListUpdate stops the spinner, updates
 * paging state and appends the new items to the list the adapter was given. Tapping an avatar
 * opens the user's profile, and tapping elsewhere routes by the notification's rel.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Notification;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.NotificationListPresenter;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.NotificationListView;
import com.alritro.zbcool.view.SimpleDividerItemDecoration;
import com.alritro.zbcool.view.adapter.NotificationRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends BaseActivity implements NotificationListView {

    public static final String EXTRA_HREF = "zbcool.intent.extra.HREF";

    private NotificationListPresenter mPresenter;

    private List<Notification> mNotificationList = new ArrayList<>();

    /**
     * Built once over mNotificationList. It is only told to redraw, and the list itself is never
     * replaced.
     */
    private RecyclerView.Adapter mRvAdapter;

    private Page mPage;

    /**
     * The first-page URL from the intent, kept so that a pull-to-refresh can start over from it.
     */
    private String mHref;

    SwipeRefreshLayout mSrl;

    PageRecyclerView mRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        updateView();
        mPresenter = new NotificationListPresenter(mActivity, this);
        mPresenter.getNotificationListFromNet(mHref);
        // The initial fetch is not started by a pull gesture, so the spinner is switched on by
        // hand. onNotificationListUpdate turns it off.
        mSrl.setRefreshing(true);
    }

    private void initView() {
        setContentView(R.layout.activity_list);
        initTitleBar();
        initSwipeRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        TextView titleTv = $(R.id.title_bar_title_tv);
        titleTv.setText("消息通知");

        View leftView = $(R.id.title_bar_left_tv);
        leftView.setOnClickListener(new View.OnClickListener() {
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
                // Refresh asks for the starting URL again. Its response is page 1, so the list is
                // cleared before the new items are added.
                mPresenter.getNotificationListFromNet(mHref);
            }
        });

        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void initRecyclerView() {
        mRv = $(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        mRv.addItemDecoration(new SimpleDividerItemDecoration(getResources()));

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Notification notification = (Notification)view.getTag();
                switch (view.getId()) {
                    case R.id.avatar_iv:
                        User user = getUser(notification);
                        navigate2UserDetail(user);
                        break;
                    default:
                        MobclickAgent.onEvent(NotificationListActivity.this, "msg_message");
                        navigateToNotificationDetail(notification);
                        break;
                }
            }
        };

        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Uses the next link from the last received Page, so it depends on at least one
                // response having arrived.
                mPresenter.getNotificationListFromNet(mPage.next);
            }
        });

        mRvAdapter = new NotificationRecyclerViewAdapter(mActivity, mNotificationList, itemClickListener);
        mRv.setAdapter(mRvAdapter);
    }

    private void navigate2UserDetail(User user) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }


    private User getUser(Notification notification) {
        User user = new User();
        // The notification's user_href is joined onto the API host, unlike the comment list, which
        // uses its href as given.
        user.href = ZBCoolApi.getHost() + notification.user_href;
        return user;
    }

    private void initData() {
        mHref = getIntent().getStringExtra(EXTRA_HREF);
    }

    private void updateView() {

    }

    /**
     * A page number at or past the page count marks the end. For example, 3 of 3 gives END and 1
     * of 3 gives IDLE.
     */
    private void updateRecyclerView(Page page) {
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNotificationListUpdate(List<Notification> notificationList, Page page) {
        // The spinner stops for every response, including one with a null page or a null list.
        mSrl.setRefreshing(false);

        // With a null page, mPage, the loading status and the list contents are left as they were.
        if (page != null) {
            mPage = page;

            if (mPage.page == 1) {
                mNotificationList.clear();
            }

            updateRecyclerView(mPage);
        }

        // A null list adds nothing, while a non-null one is appended after any clear done for page
        // 1.
        if (notificationList != null) {
            mNotificationList.addAll(notificationList);
        }
    }

    @Override
    public void navigateToNotificationDetail(Notification notification) {
        // Routes by rel: "review" and "comment" open nothing, "weibo" opens the feed detail by
        // href, "blog" opens the comment list with only a comments URL, and "handsonproduct" opens
        // the gear detail. Any other rel is ignored.
        if (TextUtils.equals(notification.rel, "review") || TextUtils.equals(notification.rel, "comment")) {
            // review and comment notifications open nothing
        } else if (TextUtils.equals(notification.rel, "weibo")) {
            Intent i = new Intent(this, FeedDetailActivity.class);
            i.putExtra("zbcool.intent.extra.HREF", notification.href);
            startActivity(i);
        } else if (TextUtils.equals(notification.rel, "blog")) {
            Intent i = new Intent(this, NewsCommentListActivity.class);
            i.putExtra(NewsCommentListActivity.EXTRA_HREF, notification.href);
            startActivity(i);
        } else if (TextUtils.equals(notification.rel, "handsonproduct")) {
            navigateToHandsOnGearDetail(notification);
        }
    }

    private void navigateToHandsOnGearDetail(Notification notification) {
        // The HandsOnGear sent on carries only the notification's href.
        HandsOnGear g = new HandsOnGear();
        g.href = notification.href;

        Intent i = new Intent(getActivity(), HandsOnGearDetailActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", g);
        startActivity(i);
    }

}
