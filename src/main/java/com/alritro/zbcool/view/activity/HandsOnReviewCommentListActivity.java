/*
 * Shows a paged list of comments on a hands-on review and lets a logged-in user post a new one.
 * onCreate builds the views, reads the intent, then requests the first page. The presenter answers
 * through onHandsOnReviewCommentListUpdate for pages and onHandsOnReviewCommentDone for posts.
 * Later pages follow the next link of the last Page received, held in mPage. The adapter is given
 * mHandsOnReviewCommentList itself, so the callbacks change that list in place and then notify the
 * adapter.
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
import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.presenter.HandsOnReviewCommentListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.HandsOnReviewCommentListView;
import com.alritro.zbcool.view.adapter.HandsOnReviewCommentRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HandsOnReviewCommentListActivity extends BaseActivity implements HandsOnReviewCommentListView {

    //<editor-fold desc="声明">

    private HandsOnReview mHandsOnReview;
    /**
     * Link used both to fetch the first comment page and as the target when posting. It is read
     * from the intent only when no review object was passed.
     */
    private String mHref;
    /**
     * Last page descriptor from the presenter. Its next link drives loading more, and its page and
     * pages values decide whether paging has ended.
     */
    private Page mPage;
    /**
     * Shared with the adapter by reference, so it must be changed in place rather than reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<HandsOnReviewComment> mHandsOnReviewCommentList = new ArrayList<>();
    private HandsOnReviewCommentRecyclerViewAdapter mRvAdapter;
    private HandsOnReviewCommentListPresenter mPresenter;
    PageRecyclerView mRv;
    EditText mCommentEt;

    //</editor-fold>

    //<editor-fold desc="生命周期">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before updateData runs at the end of onCreate.
        mPresenter = new HandsOnReviewCommentListPresenter(mActivity, this);

        // Views come first, because the click and paging listeners and the later callbacks use
        // mRv, mRvAdapter and mCommentEt, which initView assigns.
        initView();
        initData();
        updateData();
    }

    //</editor-fold>

    //<editor-fold desc="内部方法">

    private void initData() {

        // Optional serialized review object. When it is absent, the screen falls back to the HREF
        // extra.
        mHandsOnReview = (HandsOnReview) getIntent().getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");

        if (mHandsOnReview == null) {
            mHref = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_news_comment_list);

        initTitleBar();
        initRv();
        initBottomBar();
    }

    private void initTitleBar() {

        ((TextView) $(R.id.title_bar_title_tv)).setText("评论列表");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRv() {
        mRv = $(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));

        View.OnClickListener itemClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to a comment, so every view wired to this listener must carry
                // one.
                HandsOnReviewComment handsOnReviewComment = (HandsOnReviewComment) v.getTag();
                // The avatar opens the author's profile. A click anywhere else fills the input
                // with an @mention of the author, replacing any text already typed.
                switch (v.getId()) {
                    case R.id.avatar_iv:
                        navigateToUser(handsOnReviewComment);
                        break;
                    default:
                        mCommentEt.setText("@" + handsOnReviewComment.user_screen_name);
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

        mRvAdapter = new HandsOnReviewCommentRecyclerViewAdapter(mActivity, mHandsOnReviewCommentList, itemClickListner);

        mRv.setAdapter(mRvAdapter);
    }

    /**
     * Passes the author's link under the same HREF key that this screen reads, so UserActivity can
     * fetch that user.
     */
    private void navigateToUser(HandsOnReviewComment handsOnReviewComment) {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", handsOnReviewComment.user_href);
        startActivity(intent);
    }

    private void initBottomBar() {
        mCommentEt = $(R.id.comment_et);
        $(R.id.send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    private void sendComment() {
        String comment = mCommentEt.getText().toString();
        //判断是否登录
        if (SignAnt.isLoginAndShowDialog(mActivity)) {
            // Empty text is flagged on the field itself. Otherwise the comment is posted to mHref
            // with an empty third argument.
            if (TextUtils.isEmpty(comment)) {
                mCommentEt.setError("评论不能为空");
            } else {
                // 发送评论
                mPresenter.postCommentToNet(mHref, comment, "");
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="业务方法">

    private void updateData() {
        // Always requests from the start link mHref. The page number in the response, not this
        // call, decides whether the list is cleared.
        mPresenter.getHandsOnReviewCommentListFromNet(mHref);
    }

    private void updateDataMore() {
        // Requires mPage to have been set by an earlier list response.
        mPresenter.getHandsOnReviewCommentListFromNet(mPage.next);
    }

    private void updateRecyclerView(Page page) {

        // Example: page 3 of 3, or beyond, gives END; page 2 of 3 gives IDLE. The chosen state is
        // stored on the recycler view.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        }
        else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }

        // A full refresh, because the list may have been cleared as well as appended to.
        mRvAdapter.notifyDataSetChanged();
    }

    //</editor-fold>

    //<editor-fold desc="implements HandsOnReviewCommentListView">

    @Override
    public void onHandsOnReviewCommentListUpdate(List<HandsOnReviewComment> list, Page page) {

        mPage = page;
        // Page 1 means a fresh load, as after onCreate or a successful post, so old comments are
        // dropped. Any other page is appended after them.
        if (mPage.page == 1) {
            mHandsOnReviewCommentList.clear();
        }
        mHandsOnReviewCommentList.addAll(list);
        updateRecyclerView(mPage);
    }

    @Override
    public void onHandsOnReviewCommentDone(boolean isSuccess, List<HandsOnReviewComment> list, Page page) {
        if (isSuccess) {
            // On success the input is cleared and the list is reloaded from mHref so the new
            // comment appears. The list and page passed in are not used.
            mCommentEt.setText("");
            updateData();
        }
        else {
            // On failure the typed text stays in the field, with an error shown on it.
            mCommentEt.setError("发送失败");
        }
    }

    //</editor-fold>
}
