/*
 * Shows the signed-in user's profile center: a pull-to-refresh page whose header pager, signed-day
 * count, check-in button and following/follower counts are filled from a User fetched through
 * MePresenter. Each resume hides the soft keyboard and asks the presenter for fresh data, and the
 * presenter answers through onMeUpdate. That callback stores the user, redraws the header and, on
 * its first call for this instance, shows a one-time toast and sends the daily check-in, whose
 * result comes back through onSigned. Check-in and most navigation targets use hrefs looked up by
 * rel name in the user's link list, so they have values only once a user has arrived.
 */
package com.alritro.zbcool.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.MePresenter;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.BaseView;
import com.alritro.zbcool.view.MeView;
import com.alritro.zbcool.view.activity.ConversationListOfUserActivity;
import com.alritro.zbcool.view.activity.FeedListOfUserActivity;
import com.alritro.zbcool.view.activity.HandsOnGearListOfUserActivity;
import com.alritro.zbcool.view.activity.MeFansListActivity;
import com.alritro.zbcool.view.activity.MeFocusListActivity;
import com.alritro.zbcool.view.activity.NotificationListActivity;
import com.alritro.zbcool.view.adapter.UserPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class MeCenterFragment extends BaseFragment implements MeView, BaseView {
    /**
     * Pull-to-refresh container; a pull calls updateData, and onMeUpdate turns the spinner off
     * whether the fetch succeeded or failed.
     */
    SwipeRefreshLayout mSrl;


    TextView mTvFollowing;
    TextView mTvFollower;
    TextView mTvCheckIn;
    TextView tv_signed_day;
    ViewPager mUserVp;
    View mProgressBar;
    /**
     * Created in onCreateView before the first onResume, which calls updateData and so needs it.
     */
    private MePresenter mMePresenter;
    /**
     * Feeds the header ViewPager; every change to mUser is pushed into it with update(mUser).
     */
    private UserPagerAdapter mUserPagerAdapter;
    /**
     * Last user delivered by the presenter, null until the first response carries one; getLink and
     * getUserPhotoUrl fall back when it is null.
     */
    private User mUser;
    // 自动签到提示只显示一次
    private boolean isAutoToast = false;
    /**
     * Message shown once per fragment instance, together with the automatic check-in in
     * onMeUpdate.
     */
    private static final String AUTO_CHECK_IN = "只要每天打开个人空间,系统就可以自动帮你签到了哦~";
    public MeCenterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view already inflated is returned as is, so the presenter, listeners and loaded data
        // survive view recreation and initView runs only once.
        if (mView != null) {
            return mView;
        }

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.item_me, container, false);
        mMePresenter = new MePresenter(mActivity, this);
        initView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(),0);
        }

        // 更新 数据
        updateData();
    }


    // 获取到MeData
    @Override
    public void onMeUpdate(boolean isSuccess, User user) {
        // The presenter can answer after the fragment has left its activity; getActivity is then
        // null and the result is dropped.
        if (getActivity() == null) {
            return;
        }
        // An error toast appears only when the call failed and no user came back; any other answer
        // replaces mUser, and a null user leaves the header unchanged because updateMeView skips
        // it.
        if (!isSuccess && user == null) {
            ToastUtils.showShort(getActivity(), "网络不给力，获取信息失败，请重新尝试");

        } else {
            mUser = user;
            updateMeView();
        }
        // The flag flips on the first response, successful or not, so the toast and automatic
        // check-in happen once per instance rather than on every resume or refresh.
        if (!this.isAutoToast) {
            this.isAutoToast = true;
            ToastUtils.showLong(getActivity(), AUTO_CHECK_IN);
            checkIn();
        }
        // Reached on every path, so the progress overlay and refresh spinner never stay up after
        // an answer.
        toggleProgressBar(false);
        mSrl.setRefreshing(false);
    }


    /**
     * Shared by the automatic check-in and the check-in button; with no user or no link whose rel
     * is "sign" nothing is sent.
     */
    private void checkIn() {
        String href = getLink("sign");
        if (!TextUtils.isEmpty(href)) {
            mMePresenter.dailyCheck(href);
        }
    }

    // 签到回调
    @Override
    public void onSigned(User user) {

        // 更新签到信息, others 相同, 重新刷全部
        mUser.credit = user.credit;
        mUser.signed_days = user.signed_days;
        mUser.level = user.level;
        // Marking today as signed locally lets updateMeHeaderView show the done label and disable
        // the button without fetching the user again.
        mUser.is_sign_today = true;
        updateMeHeaderView();

        mUserPagerAdapter.update(mUser);
    }


    // 初始化
    private void initView() {

        // SRL
        mSrl = $(R.id.srl);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);

        mProgressBar = $(R.id.fl_progressBar);

        initMeView();
    }



    private void initMeView() {
        // 个人头部
        initMeHeaderView();
        // The signed-days label is looked up inside the me_ll container rather than from the root.
        tv_signed_day = $(R.id.me_ll).findViewById(R.id.tv_signed_day);
        // Profile OnClick
        $(R.id.feed_list_user_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFeedListOfUser();
            }
        });

        // 装备解读
        $(R.id.hands_on_review_list_user_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHandsOnGearListOfUser();

            }
        });

        // 站内信
         $(R.id.conversation_list_of_user_ll).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 navigateToConversationListOfUser();
             }
        });

        // 消息中心
        $(R.id.notification_list_of_user_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToNotificationListOfUser();
            }
        });
    }

    // 初始化 Header View
    private void initMeHeaderView() {
        // ViewPager
        initMeHeaderViewPager();

        // 签到
        mTvCheckIn = $(R.id.tv_follow_status);
        // A tap runs the same checkIn as the automatic path; the button is disabled once
        // is_sign_today is true.
        mTvCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIn();
            }
        });
        // 装备关注
        mTvFollowing = $(R.id.tv_following);
        mTvFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MeFocusListActivity.class);
                // If no user has loaded yet, getLink returns null and the list screen receives a
                // null href.
                intent.putExtra("me_focus_href", getLink("following"));
                startActivity(intent);
            }
        });

        // 好友粉丝
        mTvFollower = $(R.id.tv_follower);
        mTvFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MeFansListActivity.class);
                intent.putExtra("me_fans_href", getLink("followers"));
                startActivity(intent);
            }
        });

    }

    // 初始化 ViewPager
    private void initMeHeaderViewPager() {
        mUserVp = $(R.id.header_vp);
        // On first creation mUser is still null here; the pages are filled later by update calls
        // from updateMeHeaderView.
        mUserPagerAdapter = new UserPagerAdapter(getChildFragmentManager(), mUser);
        mUserPagerAdapter.update(mUser);
        mUserVp.setAdapter(mUserPagerAdapter);
    }

    /**
     * Reads mUser fields directly, so it needs a non-null mUser; updateMeView checks that before
     * calling it.
     */
    private void updateMeHeaderView() {
        // ViewPager
        mUserPagerAdapter.update(mUser);

        // The count is followed by a day suffix, e.g. signed_days 5 becomes "5天".
        tv_signed_day.setText(mUser.signed_days+"天");

        // 签到
        boolean isCheckInToday = mUser.is_sign_today;
        mTvCheckIn.setText(isCheckInToday ? "已签到" : "签到");
        // Disabling the button once signed today keeps a second tap from sending another check-in
        // request.
        mTvCheckIn.setEnabled(!isCheckInToday);


        mTvFollowing.setText("关注：" + mUser.ifollow_count);
        mTvFollower.setText("粉丝：" + mUser.follower_count);
    }

    /**
     * Runs on every resume and pull-to-refresh; the result arrives asynchronously in onMeUpdate.
     */
    private void updateData() {
        mMePresenter.getMe();
    }


    private void updateMeView() {
        if (mUser != null) {
            updateMeHeaderView();
        }
    }


    private void navigateToFeedListOfUser() {
        Intent i = new Intent(mActivity, FeedListOfUserActivity.class);
        i.putExtra("zbcool.intent.extra.HREF", getLink("stickers"));
        startActivity(i);
    }

    private void navigateToConversationListOfUser() {
        Intent i = new Intent(mActivity, ConversationListOfUserActivity.class);
        i.putExtra("zbcool.intent.extra.HREF", getLink("message_href"));
        startActivity(i);
    }

    private void navigateToNotificationListOfUser() {
        MobclickAgent.onEvent(getActivity(), "msg_enter");
        // Built from the API host rather than from a user link, so this screen opens even before
        // any user has loaded.
        String href = ZBCoolApi.getHost() + "/notifications";
        Intent i = new Intent(mActivity, NotificationListActivity.class);
        i.putExtra("zbcool.intent.extra.HREF", href);
        startActivity(i);
    }

    private void navigateToHandsOnGearListOfUser() {
        MobclickAgent.onEvent(getActivity(), "handson_mine_list_click");
        Intent i = new Intent(getActivity(), HandsOnGearListOfUserActivity.class);
        // This activity reads its href under a different extra key than the other list screens.
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", getLink("myhandson"));
        startActivity(i);
    }

    /**
     * Returns the href of the first link whose rel equals key, scanning in list order; null when
     * there is no user, no link list or no match. TextUtils.equals also tolerates a null rel.
     */
    private String getLink(String key) {
        List<Link> links = null;
        if (mUser != null) {
            links = mUser.links;
        }

        String href = null;
        if (links != null) {
            for (Link link : links) {
                if (TextUtils.equals(link.rel, key)) {
                    href = link.href;
                    break;
                }
            }
        }

        return href;
    }


    public String getUserPhotoUrl() {
        // Yields an empty string rather than null while no user is loaded; MeFragment passes it to
        // the settings screen.
        return mUser != null ? mUser.avatar : "";
    }

    @Override
    public void toggleProgressBar(boolean isShow) {
        // Visibility is set only when it differs from the requested state.
        if (isShow) {
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

}
