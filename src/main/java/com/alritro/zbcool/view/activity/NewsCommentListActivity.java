/*
 * Shows the paged comments of one news item and lets a logged-in user post a new one. The news
 * item comes from the intent, either as a full News object or as a bare comments URL. The first
 * page is requested with getNewsCommentList(mNews). Later pages are requested with
 * getNewsCommentListFromNet(mPage.next) when the last row scrolls into view. Every page arrives in
 * onNewsCommentListUpdate, which refills the list the adapter was given, and the result of a post
 * arrives in onNewsCommentDone.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.bean.NewsComment;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.NewsCommentListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.NewsCommentListView;
import com.alritro.zbcool.view.adapter.NewsCommentRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentListActivity extends BaseActivity implements NewsCommentListView {

    private NewsCommentListPresenter mPresenter;

    private News mNews;

    /**
     * The adapter is built with this same list instance, and the activity only changes it in place
     * with clear and addAll before notifying the adapter.
     */
    private List<NewsComment> mNewsCommentList = new ArrayList<>();

    private NewsCommentRecyclerViewAdapter mRvAdapter;

    /**
     * Paging state from the latest response. It is set only by onNewsCommentListUpdate, and
     * updateDataMore reads its next link.
     */
    private Page mPage;

    PageRecyclerView mRv;

    EditText mCommentEt;

    /**
     * Carries a comments URL. initData reads it only when no News object was passed under
     * EXTRA_DETAIL.
     */
    public static final String EXTRA_HREF = "zbcool.intent.extra.HREF";

    public static final String EXTRA_DETAIL = "zbcool.intent.extra.DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initData must run before updateData, because updateData hands mNews to the presenter.
        initData();
        mPresenter = new NewsCommentListPresenter(mActivity, this);
        updateData();
    }

    @Override
    public void onNewsCommentListUpdate(List<NewsComment> newsCommentList, Page page) {
        mPage = page;
        // Page 1 means a fresh load, so earlier entries are dropped and later pages append. For
        // example, page 1 with 10 comments and then page 2 with 10 gives 20 rows.
        if (mPage.page == 1) {
            mNewsCommentList.clear();
        }
        mNewsCommentList.addAll(newsCommentList);
        updateRv(page);
    }

    @Override
    public void onNewsCommentDone(boolean isSuccess) {
        if (isSuccess) {
            mCommentEt.setText("");
            // Scrolls to the last index, size minus one: with 20 comments that is position 19. The
            // list is not reloaded here.
            mRv.smoothScrollToPosition(mNewsCommentList.size() - 1);
        } else {
            mCommentEt.setError("发送失败");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_news_comment_list);
        initTitleBar();
        initRv();
        initBottomBar();
    }

    private void initTitleBar() {
        TextView titleTv = $(R.id.title_bar_title_tv);
        titleTv.setText("评论列表");

        View leftView = $(R.id.title_bar_left_tv);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRv() {
        mRv = $(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRv.setLayoutManager(linearLayoutManager);

        View.OnClickListener itemClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag is cast to NewsComment, so each clickable view in a row
                // must carry its comment as its tag.
                NewsComment newsComment = (NewsComment)v.getTag();
                switch (v.getId()) {
                    case R.id.avatar_iv:
                        User user = getUser(newsComment);
                        newsCommentListUser2UserDetail(user);
                        break;
                    default:
                        // Any other clickable part of a row puts "@" plus the commenter's screen
                        // name in the input, replacing whatever had been typed.
                        mCommentEt.setText("@" + newsComment.user_screen_name);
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

        mRvAdapter = new NewsCommentRecyclerViewAdapter(mActivity, mNewsCommentList, itemClickListner);
        mRv.setAdapter(mRvAdapter);
    }

    private void initBottomBar() {
        mCommentEt = $(R.id.comment_et);
        View v = $(R.id.send_tv);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(NewsCommentListActivity.this, "blog_detail_reply_click");
                sendComment();
            }
        });
    }

    /**
     * The User carries only the commenter's href, which is used exactly as the comment gives it.
     */
    private User getUser(NewsComment newsComment) {
        User u = new User();
        u.href = newsComment.user_href;
        return u;
    }

    private void newsCommentListUser2UserDetail(User user) {
        MobclickAgent.onEvent(this, "blog_detail_reply_list_avatar");
        Intent i = new Intent(mActivity, UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    private void sendComment() {
        String comment = mCommentEt.getText().toString();
        // Login is checked first, and the empty-text check runs only when that call returns true.
        // Otherwise nothing is posted and no field error is set.
        if (SignAnt.isLoginAndShowDialog(mActivity)) {
            if (TextUtils.isEmpty(comment)) {
                mCommentEt.setError("评论不能为空");
            } else {
                mPresenter.postComment(mNews, comment);
            }
        }
    }

    /**
     * If neither extra is present, or the href is empty, mNews stays null and is still passed to
     * the presenter by updateData.
     */
    private void initData() {
        mNews = (News)getIntent().getSerializableExtra(EXTRA_DETAIL);
        if (mNews == null) {
            String href = getIntent().getStringExtra(EXTRA_HREF);
            if (!TextUtils.isEmpty(href)) {
                mNews = new News();
                mNews.comments_href = href;
            }
        }
    }

    private void updateRv(Page page) {
        // When the current page is the last or beyond, the list is marked END so it stops asking
        // for more. Otherwise it returns to IDLE. For example, page 3 of 3 gives END and page 2 of
        // 3 gives IDLE.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    private void updateData() {
        mPresenter.getNewsCommentList(mNews);
    }

    private void updateDataMore() {
        mPresenter.getNewsCommentListFromNet(mPage.next);
    }
}
