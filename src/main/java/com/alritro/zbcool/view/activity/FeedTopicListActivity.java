/*
 * Lets the user pick one feed topic and return it to the caller as an activity result. Topics are
 * fetched through the feed list presenter on open and on pull-to-refresh. onFeedTopicListUpdate
 * then rebuilds the radio group with one button per topic, each button carrying its FeedTopic as a
 * tag. The title-bar right button finds the checked button and finishes with RESULT_OK and the
 * topic, or shows a toast when nothing is checked. The other FeedListView callbacks are left
 * empty.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.FeedListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.FeedListView;

import java.util.List;

public class FeedTopicListActivity extends BaseActivity implements FeedListView {

	private FeedListPresenter mFeedListPresenter;
	RadioGroup mRgFeedTopic;
	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist before updateData runs at the end of onCreate.
		mFeedListPresenter = new FeedListPresenter(this, this);
		initView();
		updateData();
	}

	private void initView() {
		setContentView(R.layout.activity_feed_topic_list);
		swipeRefreshLayout = $(R.id.srl);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateData();
			}
		});
		initTitleBar();
		initRadioGroup();
	}

	private void initTitleBar(){
		$(R.id.title_bar_right_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnData();
			}
		});
	}

	private void updateData() {
		mFeedListPresenter.getFeedTopicList();
	}

	private void initRadioGroup() {
		mRgFeedTopic = $(R.id.rg_feed_topic);
	}

	@Override
	public void onFeedListUpdate(List<Feed> feedList, Page page) {

	}

	@Override
	public void navigateToFeedPost() {

	}

	@Override
	public void navigateToFeedDetail(Feed feed) {

	}

	@Override
	public void navigateToLogin() {

	}

	@Override
	public void navigateToUser(User user) {

	}

	@Override
	public void onFeedTopicListUpdate(List<FeedTopic> feedTopicList) {
		updateRadioGroup(feedTopicList);
	}

	private void updateRadioGroup(List<FeedTopic> feedTopicList) {
		// The spinner stops even when the list is null.
		swipeRefreshLayout.setRefreshing(false);
		// Old buttons are removed so a refresh does not duplicate topics; this also drops any
		// current selection.
		mRgFeedTopic.removeAllViews();
		if (feedTopicList != null) {
			for (FeedTopic feedTopic : feedTopicList) {
				RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout
						.popup_single_choice_item, mRgFeedTopic, false);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Each button gets a 30 dp top margin, converted to pixels.
				int topMarginPx = Utils.dp2px(getActivity(), 30);
				lp.setMargins(0, topMarginPx, 0, 0);
				radioButton.setLayoutParams(lp);
				ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color
						.selector_topic_text_color);
				// Falls back to plain black text if the color state list cannot be loaded.
				if (csl != null) {
					radioButton.setTextColor(csl);
				} else {
					radioButton.setTextColor(Color.BLACK);
				}
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				radioButton.setBackgroundResource(R.drawable.bg_feed_topic_radio_button);
				radioButton.setText(feedTopic.name);
				radioButton.setChecked(false);
				// The topic object itself is kept on the button and read back in returnData.
				radioButton.setTag(feedTopic);
				mRgFeedTopic.addView(radioButton);
			}
		}
	}

	private void returnData(){
		FeedTopic feedTopic =null;

		// Stops at the first checked button; a RadioGroup keeps at most one checked.
		for(int i = 0;i<mRgFeedTopic.getChildCount();i++){
			RadioButton rb = (RadioButton) mRgFeedTopic.getChildAt(i);
			if(rb.isChecked()){
				feedTopic = (FeedTopic) rb.getTag();
				break;
			}
		}
		if(feedTopic==null){
			Toast.makeText(getActivity(),"请选择话题",Toast.LENGTH_LONG).show();
		}else{
			returnData(feedTopic);
		}
	}

	private void returnData(FeedTopic feedTopic){
		Intent i = new Intent();
		// FeedPostActivity.onTopicChooseEnd reads the topic back under this same key.
		i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", feedTopic);
		setResult(RESULT_OK, i);
		finish();
	}


}
