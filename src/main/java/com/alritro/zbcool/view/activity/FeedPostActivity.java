/*
 * Lets the user compose a post from text, up to nine images, a location and a topic. onCreate
 * builds the views, then creates the post and location presenters and asks for the current city,
 * which onCityUpdate writes into the location text. The title-bar right button checks the text and
 * images, then opens the topic list for a result. The returned topic triggers postFeed, which
 * checks again, locks the button and hands a Feed to the presenter. onFeedPostEnd then either
 * closes the screen or unlocks it. Image callbacks from the presenter fill the slot whose index
 * equals the current image count.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.poisearch.PoiResult;
import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Sogou;
import com.alritro.zbcool.presenter.FeedPostPresenter;
import com.alritro.zbcool.presenter.LocationPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.FeedPostView;
import com.alritro.zbcool.view.LocationView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedPostActivity extends BaseActivity implements FeedPostView, LocationView {
	/**
	 * Request codes used to route results in onActivityResult; a result with any other code is
	 * handed to the post presenter.
	 */
	public static final int REQ_CODE_LOCATION = 10;
	public static final int REQ_CODE_FEED_TOPIC = 11;
	EditText mContentEt;
	TextView mLocationTv;
	/**
	 * View ids of the nine image slots, in the same order as mImageIv, so index i in both arrays
	 * names the same slot.
	 */
	private int[] mImageRes = {R.id.image_0_iv, R.id.image_1_iv, R.id.image_2_iv, R.id.image_3_iv, R.id
			.image_4_iv, R.id.image_5_iv, R.id.image_6_iv, R.id.image_7_iv, R.id.image_8_iv};
	ImageView[] mImageIv = new ImageView[9];

	private FeedPostPresenter mFeedPostPresenter;
	private LocationPresenter mLocationPresenter;
	/**
	 * Chosen images in slot order; its size is also the index of the slot that acts as the "add
	 * photo" button.
	 */
	private List<FeedImage> mImageList = new ArrayList<>();
	private FeedTopic mFeedTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mFeedPostPresenter = new FeedPostPresenter(this, this);
		mLocationPresenter = new LocationPresenter(mActivity, this);
		// The city comes back through onCityUpdate, which replaces whatever the location text
		// shows.
		mLocationPresenter.getCity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled result skips routing and the super call
		// entirely.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQ_CODE_LOCATION) {
				onLocationInputDone(data);
			} else if(requestCode == REQ_CODE_FEED_TOPIC){
				onTopicChooseEnd(data);
			}else {
				mFeedPostPresenter.onActivityResult(requestCode, resultCode, data);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setContentView(R.layout.activity_feed_post);
		initTitleBar();
		initInputView();
		initImagePickerView();
		updateImagePickerView();
		initCityView();
	}

	private void initCityView() {
		$(R.id.location_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "square_post_location_click");
				navigateToLocationInput();
			}
		});
		mLocationTv = $(R.id.location_tv);
	}

	private void navigateToLocationInput() {
		Intent i = new Intent(getActivity(), LocationInputActivity.class);
		startActivityForResult(i, REQ_CODE_LOCATION);
	}

	private void navigateToFeedTopicList(){
		Intent i = new Intent(getActivity(), FeedTopicListActivity.class);
		startActivityForResult(i, REQ_CODE_FEED_TOPIC);
	}

	/**
	 * 位置输入完成
	 *
	 * @param data intent
	 */
	private void onLocationInputDone(Intent data) {
		// A null intent leaves the location text unchanged.
		if (data != null) {
			String locationStr = data.getStringExtra("location");
			// Defaults to false, so a result without this extra clears the location text.
			boolean isLocationShow = data.getBooleanExtra("isLocationShow", false);

			if (isLocationShow) {
				mLocationTv.setText(locationStr);
			} else {
				mLocationTv.setText("");
			}
		}
	}

	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		$(R.id.title_bar_right_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseTopic();
			}
		});

	}

	/**
	 * 初始化输入
	 */
	private void initInputView() {
		mContentEt = $(R.id.content_et);
	}

	/**
	 * 初始化图片选择视图
	 */
	private void initImagePickerView() {
		// Walks both arrays by the same index, so mImageRes needs at least as many ids as mImageIv
		// has slots.
		for (int i = 0; i < mImageIv.length; i++) {
			mImageIv[i] = $(mImageRes[i]);
			mImageIv[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(getActivity(), "square_post_add_photo_click");
					// The slot index is parsed from the view's tag. With two images chosen, tag 2
					// opens the picker, while tags 0 and 1 do nothing here.
					int index = Integer.parseInt(String.valueOf(view.getTag()));

					if (index == mImageList.size()) {
						mFeedPostPresenter.getPhoto(mImageList);
					} else if (index < mImageList.size()) {
					}
				}
			});
			mImageIv[i].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					int index = Integer.parseInt(String.valueOf(view.getTag()));
					// The long click is consumed only on a slot that already holds an image.
					if (index < mImageList.size()) {
						return true;
					}

					return false;
				}
			});
		}
	}

	/**
	 * 更新图片选择视图
	 */
	private void updateImagePickerView() {
		for (int i = 0; i < mImageIv.length; i++) {
			// With 3 images, slots 0 to 2 stay visible and slot 3 shows the add icon, while slots
			// 4 to 8 turn invisible. With 9 images all slots are visible and none gets the add
			// icon, since i never reaches 9.
			if (i <= mImageList.size()) {
				mImageIv[i].setVisibility(View.VISIBLE);

				if (i == mImageList.size()) {
					mImageIv[i].setImageResource(R.drawable.ic_feed_photo_add_normal);
				}
			} else {
				mImageIv[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onMultiImageSelected(List<FeedImage> feedImageList) {
		// The list is rebuilt from scratch. Each image is loaded into the slot at the list's size
		// before it is added, so the i-th image lands in slot i.
		mImageList.clear();
		for (FeedImage feedImage : feedImageList) {
			Birdman.load(new BmRequest("file:///" + feedImage.src, mImageIv[mImageList.size()]));
			mImageList.add(feedImage);
		}
		updateImagePickerView();
	}

	@Override
	public void onImageSelected(String imageFilePath) {
		// Previews the picked file in the next empty slot without adding it to mImageList.
		Birdman.load(new BmRequest("file:///" + imageFilePath, mImageIv[mImageList.size()]));
	}

	@Override
	public void onImageCroped(String imageFilePath) {
		// The cropped file goes back to the presenter for tagging; the tagged image arrives in
		// onImageTagged.
		mFeedPostPresenter.setTagToPhoto(imageFilePath);
	}

	@Override
	public void onImageTagged(FeedImage image) {
		Birdman.load(new BmRequest("file:///" + image.src, mImageIv[mImageList.size()]));
	}

	@Override
	public void onFeedPostEnd(boolean isSuccess) {
		// The dialog closes on both outcomes. On failure the screen stays open with the draft
		// intact, and the send button works again.
		setProgressDialogShow(false);
		if (isSuccess) {
			navigateBack();
		} else {
			$(R.id.title_bar_right_iv).setEnabled(true);
			Toast.makeText(this, "发帖失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void navigateBack() {
		// The keyboard is hidden while the content field's window token is still valid, before
		// finish.
		hiddenSoftInput();
		setProgressDialogShow(false);
		finish();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hiddenSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
	}

	@Override
	public void onCityUpdate(Sogou sogou) {
		mLocationTv.setText(sogou.response.city);
	}

	@Override
	public void onPoiUpdate(PoiResult amapPoiResult) {
	}

	/**
	 * 选择话题
	 */
	private void chooseTopic(){
		// Runs the same text and image checks as postFeed before leaving, so the user is not sent
		// to pick a topic with nothing to post.
		String content = mContentEt.getText().toString();
		if (TextUtils.isEmpty(content)) {
			mContentEt.setError("还没写内容呢");
		} else if (mImageList.size() == 0) {
			Toast.makeText(mActivity, "还没添加图片", Toast.LENGTH_LONG).show();
		} else {
			navigateToFeedTopicList();
		}
	}

	/**
	 * 话题选择完成
	 * @param data intent
	 */
	private void onTopicChooseEnd(Intent data) {
		// The key matches the one FeedTopicListActivity puts in its result intent, and that screen
		// always sets an intent with RESULT_OK.
		mFeedTopic = (FeedTopic) data.getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
		postFeed();
	}

	/**
	 * 发帖
	 */
	private void postFeed() {
		String content = mContentEt.getText().toString();

		if (TextUtils.isEmpty(content)) {
			mContentEt.setError("还没写内容呢");
		} else if (mImageList.size() == 0) {
			Toast.makeText(mActivity, "还没添加图片呢", Toast.LENGTH_LONG).show();
		} else if (mFeedTopic == null){
			Toast.makeText(mActivity, "还没添加话题呢", Toast.LENGTH_LONG).show();
		} else {
			// The send button is locked while posting so a second tap cannot submit twice;
			// onFeedPostEnd unlocks it on failure.
			$(R.id.title_bar_right_iv).setEnabled(false);
			setProgressDialogShow(true);

			Feed feed = new Feed();
			feed.content = content;
			// Passes the same list object the screen keeps, not a copy.
			feed.photos = mImageList;
			// The city is whatever the location text shows, which is empty when the user chose to
			// hide the location.
			feed.city = mLocationTv.getText().toString();
			feed.topic_id = mFeedTopic.id;
			mFeedPostPresenter.postFeed(feed);
			MobclickAgent.onEvent(getActivity(), "square_post_submit");
		}
	}

}
