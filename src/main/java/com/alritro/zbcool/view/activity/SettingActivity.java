/*
 * Settings screen where cache clearing and two info pages are always available. The avatar,
 * sign-out, account, password and authentication entries are shown and wired only when SignAnt
 * reports a logged-in user at creation. To change the avatar, putAvatar() asks PhotoModel for a
 * photo and results pass through onActivityResult. The PhotoListenter callback then runs
 * putAvatar(filePath), which uploads the file and asks MeUpdatePresenter to save its URL, and the
 * MeUpdateView callbacks show the outcome. Sign-out clears the stored user, the token kept by
 * WeiboAccessTokenKeeper, the push alias and tags, and the cached user, then closes the screen.
 */
package com.alritro.zbcool.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.belt.WeiboAccessTokenKeeper;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.AppCache;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Upyun;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.model.PhotoModel;
import com.alritro.zbcool.presenter.MeUpdatePresenter;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.MeUpdateView;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class SettingActivity extends BaseActivity implements MeUpdateView{
	/**
	 * Intent extra with the current avatar URL; a missing or empty value leaves the avatar view as
	 * laid out.
	 */
	public static final String USER_PHOTO = "user_photo";
	
	/**
	 * Assigned only on the logged-in branch of initView; onUpdateSuccess loads the new avatar into
	 * it.
	 */
	private ImageView iv_avatar;
	private PhotoModel mPhotoModel;
	private MeUpdatePresenter mMeUpdatePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotoModel = new PhotoModel(this);
		mMeUpdatePresenter = new MeUpdatePresenter(mActivity, this);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK never reach PhotoModel.
		if (resultCode == RESULT_OK) {
			mPhotoModel.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initView() {
		setContentView(R.layout.activity_setting);
		initTitleBar();
		View clear_cache_ll = $(R.id.clear_cache_ll);
		clear_cache_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clearCache();
			}});
		
		View about_ll = $(R.id.about_ll);
		about_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				navigateToAboutUs();
			}});
		
		View tv_about_credit = $(R.id.tv_about_credit);
		tv_about_credit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				navigateToAboutCredit();
			}});

		// Login is checked once, when the view is built in onCreate; the account entries stay
		// hidden for a signed-out user for the life of this screen.
		if (SignAnt.getInstance(mActivity).isLogin()) {
			View avatar_ll = $(R.id.avatar_ll);
			avatar_ll.setVisibility(View.VISIBLE);
			avatar_ll.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					putAvatar();
				}});
			iv_avatar = (ImageView) avatar_ll.findViewById(R.id.iv_avatar);

			String avatar = getIntent().getStringExtra(USER_PHOTO);
			if (!TextUtils.isEmpty(avatar)) {
				Birdman.load(new BaseBirdmanRequest(avatar, iv_avatar));
			}

			// Only the selection callback does work: a chosen file goes straight to upload. The
			// crop callback is empty.
			mPhotoModel.setListenter(new PhotoModel.PhotoListenter(){

				@Override
				public void onPhotoSelected(String filePath) {
					putAvatar(filePath);
				}

				@Override
				public void onPhotoCroped(String filePath) {
					
				}});
			
	
			View sign_out_ll = $(R.id.sign_out_ll);
			sign_out_ll.setVisibility(View.VISIBLE);
			sign_out_ll.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					signOut();
				}});
	
	
			View change_user_ll = $(R.id.change_user_ll);
			change_user_ll.setVisibility(View.VISIBLE);
			change_user_ll.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					navigateToChangeUser();
				}});
	
			View change_password_ll = $(R.id.change_password_ll);
			change_password_ll.setVisibility(View.VISIBLE);
			change_password_ll.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					navigateToChangePassword();
				}});
			
			TextView authentication_tv = $(R.id.authentication_tv);
			authentication_tv.setVisibility(View.VISIBLE);
			authentication_tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mActivity, AuthenticationActivity.class));
				}});
		}
	}

	private void initTitleBar() {
		TextView titlebar = $(R.id.title_bar_title_tv);
		titlebar.setText("设置");
		$(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				navigateBack();
			}});
	}

	private void navigateToChangeUser() {
		// Navigation happens only when SignAnt.isLoginAndShowDialog returns true; the same check
		// guards password change and avatar picking.
		if (SignAnt.isLoginAndShowDialog(mActivity)) {
			Intent i = new Intent(mActivity, MeUpdateActivity.class);
			startActivity(i);
		}
	}
	
	private void navigateToChangePassword() {
		if (SignAnt.isLoginAndShowDialog(mActivity)) {
			Intent i = new Intent(mActivity, MeUpdatePasswordActivity.class);
			startActivity(i);
		}
	}
	
	private void navigateToAboutUs() {
		Intent intent = new Intent(mActivity, WebViewCommonActivity.class);
		String href = "http://app.example/about";
		intent.putExtra("extra_href", href);
		startActivity(intent);
	}
	
	private void navigateToAboutCredit() {
		Intent intent = new Intent(mActivity, WebViewCommonActivity.class);
		String href = "http://app.example/static/html/about_credit.html";
		intent.putExtra("extra_href", href);
		intent.putExtra("extra_title", "关于积分");
		startActivity(intent);
	}

	private void navigateBack() {
		finish();
	}

	private void clearCache() {
		// Records an analytics event, then clears the Birdman cache and calls AppCache.clearAll
		// before confirming with a toast.
		MobclickAgent.onEvent(this, "settings_cache_clear"); 
		Birdman.cleanCache();
		AppCache.clearAll();
		Toast.makeText(getActivity(), "清除缓存完成", Toast.LENGTH_LONG).show();
	}

	private void signOut() {
		// Confirmation dialog in which only the positive button changes any state.
		new AlertDialog.Builder(mActivity)
		.setTitle("确认退出吗？")
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the local login state before closing the screen.
				SignAnt.getInstance(mActivity).clearUser();
				WeiboAccessTokenKeeper.clear(getApplicationContext());
				unbindJPush();
				AppCache.clear("key_user");
				navigateBack();
			}})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}})
		.show();
	}

	private void unbindJPush() {
		JPushInterface.setAliasAndTags(mActivity, null, null, new TagAliasCallback(){

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
		        // The result code is received, but no value, including 0 or 6002, leads to any
		        // action.
		        switch (code) {
		        case 0:
		            break;
		        case 6002:
		        default:
		        }
		        
			}});
	}

	private void putAvatar() {
		// Opens PhotoModel's picker only for a logged-in user; the chosen file comes back through
		// the listener set in initView.
		if (SignAnt.isLoginAndShowDialog(mActivity)) {
			mPhotoModel.getPhoto();
		}
	}

	/**
	 * Network work runs off the UI thread. The upload finishes first, and only then is the
	 * returned Upyun URL sent as the new avatar. If no Upyun setting comes back or the upload
	 * fails, nothing happens and no message is shown.
	 */
	private void putAvatar(final String filePath) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Upyun upyun = mPhotoModel.getUpyunSettingFromNet(filePath);
				if (upyun != null && mPhotoModel.uploadImageToUpyun(filePath, upyun)) {
					// The upload and the presenter call both run inside doInBackground, off the UI
					// thread.
					mMeUpdatePresenter.putAvatarToNet(upyun.url);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}};
		task.execute();
	}

	@Override
	public void onUpdateFail() {
		// Shown for any update failure, with no detail about the cause.
		Toast.makeText(getActivity(), "发生未知错误", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onUpdateSuccess(User user) {
		// Reloads the avatar from the URL in the returned User; iv_avatar is set whenever an
		// avatar change can start, since that only happens for a logged-in user.
		Birdman.load(new BaseBirdmanRequest(user.avatar, iv_avatar));
		Toast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_LONG).show();
	}
}
