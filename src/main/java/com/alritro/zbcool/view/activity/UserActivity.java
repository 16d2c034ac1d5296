/*
 * Profile screen for one user, given either as an href extra or as a serialized User, and then
 * refreshed from the network by UserPresenter. Views are first built from an empty User; initData
 * then fills mUser and updateView redraws the header pager, counts, follow button and feed list.
 * onUserUpdate runs updateView again when the fetched User arrives. The follow button sends its
 * action through FollowingActionPresenter, whose outcome comes back through the FollowingView
 * methods; on success the follow flag is flipped locally. A title-bar popup opens the chat
 * conversation found through the user's "chat" link.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.FollowingActionPresenter;
import com.alritro.zbcool.presenter.UserPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.FollowingView;
import com.alritro.zbcool.view.UserView;
import com.alritro.zbcool.view.adapter.UserPagerAdapter;
import com.alritro.zbcool.view.fragment.FeedListOfUserFragment;
import com.umeng.analytics.MobclickAgent;

public class UserActivity extends BaseActivity implements UserView, FollowingView {

	ViewPager mVp;
	TextView mTvFollowing;
	TextView mTvFollower;
	CheckedTextView mTvFollowStatus;

	private UserPresenter mUserPresenter;
	private UserPagerAdapter mUserPagerAdapter;
	PopupWindow mPopupWindow;
	private FollowingActionPresenter followingActionPresenter;

	/**
	 * Starts as an empty User so the views can be built before the intent is read; initData or
	 * onUserUpdate replaces it.
	 */
	private User mUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initView();
        initData();
		updateView();
		// Presenters are created after the first render; the fetch uses the href set by initData.
		mUserPresenter = new UserPresenter(mActivity, this);
		followingActionPresenter = new FollowingActionPresenter(this);
		mUserPresenter.getUserFromNet(mUser.href);
	}

	private void initData() {
		mUser.href = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
		// Without an href, the whole User comes as a serializable extra, and its href is then used
		// for the network fetch.
		if (TextUtils.isEmpty(mUser.href)) {
			mUser = (User) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
			Log.e("user", mUser.toString());
		}
	}

	private void initView() {
		setContentView(R.layout.activity_user);

		initTitleBar();
		initHeaderView();
		initViewPager();
	}

	private void initTitleBar() {
		// The popup must exist before the right button's listener can show it.
		initPopupwindow();
		TextView titlebar = $(R.id.title_bar_title_tv);
		titlebar.setText("用户");
		$(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		final TextView rightTv = $(R.id.title_bar_right_tv);
		rightTv.setText("更多");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPopupWindow.showAsDropDown(rightTv);
			}});
	}
	
	private void initPopupwindow() {
		View.OnClickListener popupItemListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The popup is dismissed first, then the conversation is opened.
				navigateToConversationDetail(mUser);
			}};
			
		View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_user, null);
		v.findViewById(R.id.message_tv).setOnClickListener(popupItemListener);

        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(v);
        mPopupWindow.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by touches outside
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initHeaderView() {
		initHeaderViewPager();
		mTvFollowStatus = $(R.id.tv_follow_status);
		mTvFollowStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SignAnt.isLoginAndShowDialog(getActivity())) {
        			// Logs follow or unfollow from the current state before the request; the flag
        			// itself changes only in onResponse.
        			if(mUser.following) {
        				MobclickAgent.onEvent(UserActivity.this, "user_unfollow");  
        			} else {
        				MobclickAgent.onEvent(UserActivity.this, "user_follow"); 
        			}
					followingActionPresenter.actionFollowing(UserActivity.this, String.valueOf(mUser.id));
				}
			}
		});
		mTvFollowing = $(R.id.tv_following);
		mTvFollower = $(R.id.tv_follower);
	}

	private void initHeaderViewPager() {
		mVp = $(R.id.header_vp);
		mUserPagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), mUser);
		mUserPagerAdapter.update(mUser);
		mVp.setAdapter(mUserPagerAdapter);
	}

	private void initViewPager() {
		// With no links, no feed fragment is added. Otherwise the first link whose rel is
		// "stickers" supplies the href, and the fragment gets null if there is none.
		if (mUser.links.size() != 0) {
			String feedsHref = null;
			for (Link link : mUser.links) {
				if (TextUtils.equals(link.rel, "stickers")) {
					feedsHref = link.href;
					break;
				}
			}
			Bundle args = new Bundle();
			args.putString("com.obtalio.lib.sandflow.intent.extra.HREF", feedsHref);
			FeedListOfUserFragment f = new FeedListOfUserFragment();
			f.setArguments(args);
			// commitAllowingStateLoss lets this replacement run even after the activity has saved
			// its state, as can happen when onUserUpdate arrives late.
			getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, f).commitAllowingStateLoss();
		}
	}

	private void updateView() {
		initViewPager();
		updateHeaderView();
	}

	private void updateHeaderView() {
		// Pushes the current mUser into the header pager, which was created with the earlier User
		// object.
		mUserPagerAdapter.update(mUser);
		changeFollowingButton();
		mTvFollowing.setText("关注：" + mUser.ifollow_count);
		mTvFollower.setText("粉丝：" + mUser.follower_count);
	}

	private void changeFollowingButton() {
		boolean isFollowing = mUser.following;
		// The text and the checked state both follow the local following flag.
		mTvFollowStatus.setText(isFollowing ? "已关注" : "加关注");
		mTvFollowStatus.setChecked(isFollowing);
	}

	@Override
	public void onUserUpdate(User user) {
		this.mUser = user;
		updateView();
	}

	@Override
	public void navigateToConversationDetail(User user) {
		if (SignAnt.isLoginAndShowDialog(mActivity)) {
			// Scans mUser's links, not the parameter's. The first link whose rel is "chat" opens
			// the conversation; with none, nothing happens.
			for (Link link : mUser.links) {
				if (TextUtils.equals(link.rel, "chat")) {
					Intent i = new Intent(getActivity(), ConversationDetailActivity.class);
					i.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", link.href);
					startActivity(i);
					break;
				}
			}
		}
	}

	@Override
	public void changeFollowingButton(boolean isEnable) {
		// Enables or disables the follow button, e.g. while a follow request is in progress.
		mTvFollowStatus.setEnabled(isEnable);
	}

	@Override
	public void onResponse(boolean isSuccess) {
		if (isSuccess) {
			// Toggle locally; the server state is not re-fetched
			mUser.following = !mUser.following;
			ToastUtils.showShort(getActivity(), mUser.following ? "关注成功" : "取消关注成功");
			changeFollowingButton();
		} else {
			// On failure the following flag and the button are left unchanged.
			ToastUtils.showLong(getActivity(), "网络不给力，请重新尝试");
		}
	}
}
