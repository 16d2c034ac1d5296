/*
 * Hosts the qualification-check fragment for a hands-on application, passing it a URL from the
 * launching intent, under a title bar whose left button closes the screen.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.fragment.HandsOnApplyQualificationCheckFragment;

public class HandsOnApplyActivity extends BaseActivity {
	String qualificationCheckUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, because initFragmentView hands this value to the fragment.
		qualificationCheckUrl = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
		initView();
	}

	private void initView(){
		setContentView(R.layout.activity_container);
		initTitleBar();
		initFragmentView();
	}

	private void initTitleBar(){
		$(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) $(R.id.title_bar_title_tv)).setText("申请众测");
	}

	private void initFragmentView(){
		Fragment f = HandsOnApplyQualificationCheckFragment.newInstance(qualificationCheckUrl);
		// replace leaves the container holding only this fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, f).commit();
	}
}
