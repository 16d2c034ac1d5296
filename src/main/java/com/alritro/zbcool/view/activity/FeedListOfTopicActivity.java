/*
 * Shows the posts of one topic. The FeedTopic is read from the intent; its name becomes the title,
 * and its href is passed as an argument to a FeedListOfUserFragment placed in container_fl.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.fragment.FeedListOfUserFragment;

public class FeedListOfTopicActivity extends BaseActivity {

    private FeedListOfUserFragment mFeedListOfUserFragment;

    private FeedTopic mFeedTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because both the title and the fragment arguments read
        // mFeedTopic.
        initData();
        initView();
    }

    private void initData() {
        mFeedTopic = (FeedTopic) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
    }

    private void initView() {
        setContentView(R.layout.activity_container);
        initTitleBar();
        initFragmentView();
    }

    private void initTitleBar() {
        TextView tv = $(R.id.title_bar_title_tv);
        tv.setText(mFeedTopic.name);
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragmentView() {
        Bundle b = new Bundle();
        // The topic's href goes under the same argument key that FeedListOfUserActivity uses, so
        // the fragment is reused for topic lists.
        b.putString("com.obtalio.lib.sandflow.intent.extra.HREF", mFeedTopic.href);
        mFeedListOfUserFragment = new FeedListOfUserFragment();
        mFeedListOfUserFragment.setArguments(b);
        // replace swaps out any fragment already in container_fl rather than stacking a second
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, mFeedListOfUserFragment).commit();
    }
}
