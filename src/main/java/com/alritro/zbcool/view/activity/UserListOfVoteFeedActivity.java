/*
 * Lists the users who voted on a feed, paging through them from the feed's votes link. onCreate
 * builds the views, reads the Feed from the intent and asks the presenter, given this activity as
 * its view, for the first page. Pages arrive in onUserListUpdate, which fills the list the adapter
 * was built with and then notifies the adapter. Rows hold VoteUser records, so an avatar tap
 * converts the row to a User before it opens the profile screen. Pull-to-refresh reloads from the
 * votes link, and scrolling to the end loads the next link from the last Page.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.bean.VoteUser;
import com.alritro.zbcool.presenter.UserListOfVoteFeedPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.VoteUserListView;
import com.alritro.zbcool.view.adapter.VoteUserRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserListOfVoteFeedActivity extends BaseActivity implements VoteUserListView {

    private Feed mFeed;
    private List<VoteUser> mUserList = new ArrayList<>();

    private VoteUserRecyclerViewAdapter mUserRecyclerViewAdapter;

    PageRecyclerView mRv;
    SwipeRefreshLayout mSrl;

    private Page mPage;
    private UserListOfVoteFeedPresenter mUserListOfVoteFeedPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserListOfVoteFeedPresenter = new UserListOfVoteFeedPresenter(getActivity(), this);

        initView();
        initData();
        // This runs last because it dereferences mFeed, which initData reads, and may touch mSrl,
        // which initView finds.
        updateData();
    }

    private void initView() {
        setContentView(R.layout.activity_list);
        initTitleBar();
        initSwipeRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        TextView tv = $(R.id.title_bar_title_tv);
        tv.setText("点赞用户");

        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSrl = $(R.id.srl);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void initRecyclerView() {
        mRv = $(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoteUser user = (VoteUser) view.getTag();
                switch (view.getId()) {
                    case R.id.avatar_iv:
                        // The profile screen takes a User, so the tagged VoteUser is copied into
                        // one first.
                        navigateToUserDetail(convertVoteUser2User(user));
                        break;
                }
            }
        };
        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                updateDataMore();
            }
        });

        mUserRecyclerViewAdapter = new VoteUserRecyclerViewAdapter(mActivity, mUserList, itemClickListener);
        mRv.setAdapter(mUserRecyclerViewAdapter);
    }

    /**
     * Builds a new User from the voter's fields prefixed user_. Only these six are copied; every
     * other field keeps the value a fresh User has.
     */
    private User convertVoteUser2User(VoteUser voteUser) {
        User user = new User();
        user.id = voteUser.user_id;
        user.avatar = voteUser.user_avatar;
        user.screen_name = voteUser.user_screen_name;
        user.user_verified = voteUser.user_verified;
        user.href = voteUser.user_href;
        user.description = voteUser.user_description;
        return user;
    }

    private void initData() {
        mFeed = (Feed) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
    }

    private void updateData() {
        if (SignAnt.getInstance(getActivity()).isLogin()) {
            // The first page always comes from the feed's votes_href. Later pages use the next
            // link carried by the Page in onUserListUpdate.
            mUserListOfVoteFeedPresenter.getUserListOfVoteFeedFromNet(mFeed.votes_href);
        } else {
            mSrl.setRefreshing(false);
        }
    }

    private void updateDataMore() {
        if (SignAnt.getInstance(getActivity()).isLogin()) {
            // When logged out no request is made here, and unlike updateData the spinner is not
            // touched.
            mUserListOfVoteFeedPresenter.getUserListOfVoteFeedFromNet(mPage.next);
        }
    }

    private void updateRecyclerView(Page page) {
        // For example, page 2 of 2 sets END to stop further loads, while page 2 of 5 sets IDLE so
        // the last-row listener can fire again.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mUserRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserListUpdate(List<VoteUser> list, Page page) {
        mPage = page;
        // A first page replaces the rows, so a refresh does not show voters twice; later pages
        // append.
        if (mPage.page == 1) {
            mUserList.clear();
        }

        mUserList.addAll(list);

        updateRecyclerView(mPage);

        // The spinner stops after either kind of load.
        mSrl.setRefreshing(false);
    }

    @Override
    public void navigateToUserDetail(User data) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", data);
        startActivity(i);
    }
}
