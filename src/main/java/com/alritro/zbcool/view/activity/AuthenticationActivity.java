/*
 * Opens the qualification-check screen of an authentication request. onCreate reads a link from
 * the launching intent, then builds the layout and title bar, and puts a fragment that gets that
 * link into the container. The title bar's back button pops the fragment back stack first, and
 * closes the activity only when there is nothing to pop.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.fragment.AuthApplyQualificationCheckFragment;

public class AuthenticationActivity extends BaseActivity {

    String qualificationCheckUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because initFragmentView hands this value to the fragment
        // factory; it is null when the intent carries no such extra.
        qualificationCheckUrl = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_container);
        initTitleBar();
        initFragmentView();
    }


    // --------------
    //  UI views init
    // --------------
    private void initTitleBar() {
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStackImmediate returns false when the back stack is empty, and only then
                // is the activity finished.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    AuthenticationActivity.this.finish();
                }
            }
        });
        ((TextView) $(R.id.title_bar_title_tv)).setText("申请认证");
    }

    // ----------------------------
    // 填充主体View， 使用Fragment
    // ----------------------------
    private void initFragmentView() {
        Fragment f = AuthApplyQualificationCheckFragment.newInstance(qualificationCheckUrl);
        // The transaction is not added to the back stack, so the first fragment is never popped:
        // with only it showing, the back button finishes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, f).commit();
    }
}
