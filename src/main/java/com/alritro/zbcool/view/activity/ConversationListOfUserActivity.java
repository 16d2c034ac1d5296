/*
 * Shows a paged list of conversations for the link passed as EXTRA_HREF, serving as the view for
 * ConversationListPresenter. onCreate loads the first page from that link when it is non-empty and
 * shows the refresh spinner. Pull-to-refresh reloads the same link, and reaching the list's end
 * requests the stored page's next link. onConversationListUpdate clears the shared list on page 1,
 * appends the new items, sets the end or idle state and hides the spinner. Tapping an avatar opens
 * the user screen; tapping anywhere else in an item opens the conversation's detail screen.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Conversation;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.ConversationListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.ConversationListView;
import com.alritro.zbcool.view.SimpleDividerItemDecoration;
import com.alritro.zbcool.view.adapter.ConversationRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

public class ConversationListOfUserActivity extends BaseActivity implements ConversationListView {
    public static final String EXTRA_HREF = "zbcool.intent.extra.HREF";
    SwipeRefreshLayout mSrl;
    PageRecyclerView mRv;
    private RecyclerView.Adapter mRvAdapter;
    private Page mPage;
    private ConversationListPresenter mConversationListPresenter;
    private String mHref;
    private List<Conversation> mConversationList = new ArrayList<Conversation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before initView and updateView, because updateView calls it at
        // once.
        mConversationListPresenter = new ConversationListPresenter(mActivity, this);
        initView();
        initData();
        updateView();
        mSrl.setRefreshing(true);
    }

    private void initView() {
        setContentView(R.layout.activity_list);
        initTitleBar();
        initSwipeRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        ((TextView) $(R.id.title_bar_title_tv)).setText("对话列表");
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
                // Refresh always asks for mHref again, so the page-1 response clears the list
                // instead of appending to it.
                mConversationListPresenter.getConversationListFromNet(mHref);
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void initRecyclerView() {
        mRv = $(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        mRv.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag must hold a Conversation, or this cast throws.
                Conversation conversation = (Conversation) view.getTag();
                switch (view.getId()) {
                    // Only the avatar id leads to the user screen; every other clicked id opens
                    // the conversation detail.
                    case R.id.avatar_iv:
                        User user = getUser(conversation);
                        navigate2UserDetail(user);
                        break;
                    default:
                        navigateToConversationDetail(conversation);
                        break;
                }
            }

        };
        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests the next page through the link held by the most recently received page.
                mConversationListPresenter.getConversationListFromNet(mPage.next);
            }
        });
        // The wrapper hears no changes of the adapter it wraps, so the wrapper is the one notified.
        mRvAdapter = new ScaleInAnimationAdapter(new ConversationRecyclerViewAdapter(mActivity, mConversationList, itemClickListener));
        mRv.setAdapter(mRvAdapter);
    }

    private User getUser(Conversation conversation) {
        // The User built here carries only the conversation's user link, which UserActivity
        // receives as the DETAIL extra.
        User user = new User();
        user.href = conversation.user_href;
        return user;
    }

    private void navigate2UserDetail(User user) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    private void initData() {
        // This is null when the intent lacks the extra, and updateView then skips loading.
        mHref = getIntent().getStringExtra(EXTRA_HREF);
    }

    private void updateView() {
        // A null or empty link makes no request.
        if (!TextUtils.isEmpty(mHref)) {
            mConversationListPresenter.getConversationListFromNet(mHref);
        }
    }

    private void updateRecyclerView(Page page) {
        // The page is marked END once its number reaches the page count, for example page 4 of 4;
        // otherwise the list stays IDLE so that more pages load.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConversationListUpdate(List<Conversation> conversationList, Page page) {
        mPage = page;
        if (mPage.page == 1) {
            mConversationList.clear();
        }
        mConversationList.addAll(conversationList);
        updateRecyclerView(mPage);
        // The spinner shown in onCreate or by a pull is hidden only here, once a page arrives.
        mSrl.setRefreshing(false);
    }

    @Override
    public void navigateToConversationDetail(Conversation conversation) {
        Intent i = new Intent(mActivity, ConversationDetailActivity.class);
        // ConversationDetailActivity.initData reads this same extra key, so it uses this object
        // rather than building one from a link.
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", conversation);
        startActivity(i);
    }
}
