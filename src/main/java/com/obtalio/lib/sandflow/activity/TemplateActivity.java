/*
 * Base activity that gives subclasses a reusable loading dialog and typed view-lookup helpers.
 * onCreate stores the activity in mActivity, which both the dialog and the instance $ helper rely
 * on, so subclasses must call super.onCreate before using either. onDestroy hides the dialog
 * before the activity is torn down.
 */
package com.obtalio.lib.sandflow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class TemplateActivity extends AppCompatActivity {
	/**
	 * Set in onCreate; null before then.
	 */
	protected Activity mActivity;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so that the dialog is not left attached to a destroyed
		// window.
		setProgressDialogShow(false);
		super.onDestroy();
	}

	public Activity getActivity() {
		return this;
	}

	@SuppressWarnings("deprecation")
	protected void setProgressDialogShow(boolean isShow) {
		if (isShow) {
			// One dialog is created lazily and reused. Its message and flags are reset on each
			// show.
			if (this.mProgressDialog == null) {
				this.mProgressDialog = new ProgressDialog(this.mActivity);
			}
			this.mProgressDialog.setCancelable(true);
			this.mProgressDialog.setMessage("载入中，请稍候...");
			this.mProgressDialog.setIndeterminate(true);
			// Any exception from show or dismiss is swallowed, so a failed call leaves the dialog
			// state unchanged instead of crashing.
			try {
				this.mProgressDialog.show();
			} catch (Exception e) {
			}
		} else if (this.mProgressDialog != null) {
			try {
				this.mProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public <T extends View> T $(int res) {
		return $(this.mActivity, res);
	}

	/**
	 * Unchecked cast: T is inferred from the caller's assignment, so a wrong view type throws
	 * ClassCastException at that assignment.
	 */
	public static <T extends View> T $(Activity activity, int resId) {
		return (T)activity.findViewById(resId);
	}

	public static <T extends View> T $(View rootView, int resId) {
		return (T)rootView.findViewById(resId);
	}
}
