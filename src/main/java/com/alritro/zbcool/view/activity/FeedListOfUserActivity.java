/*
 * Hosts a FeedListOfUserFragment in container_fl under a fixed "my posts" title. The fragment is
 * given the href from the EXTRA_HREF intent extra as its argument.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.fragment.FeedListOfUserFragment;

public class FeedListOfUserActivity extends BaseActivity {
    public static final String EXTRA_HREF = "zbcool.intent.extra.HREF";

    private FeedListOfUserFragment mFeedListOfUserFragment;

    private String mHref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before initView so mHref is set when the fragment arguments are built.
        initData();
        initView();
    }

    private void initData() {
        // Stays null if the extra is absent, and is passed to the fragment as is.
        mHref = getIntent().getStringExtra(EXTRA_HREF);
    }

    private void initView() {
        setContentView(R.layout.activity_container);
        initTitleBar();
        initFragmentView();
    }

    private void initTitleBar() {
        TextView tv = $(R.id.title_bar_title_tv);
        // The title is fixed whatever href was passed.
        tv.setText("我的帖子");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragmentView() {
        Bundle b = new Bundle();
        b.putString("com.obtalio.lib.sandflow.intent.extra.HREF", mHref);
        mFeedListOfUserFragment = new FeedListOfUserFragment();
        mFeedListOfUserFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, mFeedListOfUserFragment).commit();
    }
}
