/*
 * Shows one feed post with its comment list beneath it. From this screen the user can like,
 * comment, share, open images, tags, topics and voters, and delete their own post. onCreate builds
 * the views, then initData takes either a serialized Feed or only an href from the intent, then
 * updateData asks FeedDetailPresenter for the post. The presenter answers through the
 * FeedDetailView callbacks: onFeedUpdate rebinds the header and requests comments, and each
 * comment page lands in onFeedCommentListUpdate, which merges it into the list passed to the
 * adapter. mPage holds the last page received and drives both paging and the list's loading state.
 */
package com.alritro.zbcool.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.belt.model.ShareContent;
import com.alritro.belt.model.ShareImage;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedComment;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.FeedImageTag;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.bean.VoteUser;
import com.alritro.zbcool.presenter.FeedDetailPresenter;
import com.alritro.zbcool.util.BeltUtils;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.FeedDetailView;
import com.alritro.zbcool.view.adapter.FeedCommentRecyclerViewAdapter;
import com.alritro.zbcool.view.viewholder.FeedDetailWithSpeedDialViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailActivity extends BaseActivity implements FeedDetailView,
        PopupMenu.OnMenuItemClickListener {
    /**
     * EXTRA_DETAIL carries a whole serialized Feed; EXTRA_HREF is the fallback route when only the
     * post's link is known.
     */
    public static final String EXTRA_DETAIL = "zbcool.intent.extra.DETAIL";
    public static final String EXTRA_HREF = "zbcool.intent.extra.HREF";

    /**
     * True when the signed-in user's id equals the post's user_id; it decides whether the title
     * bar's "more" button is shown.
     */
    private boolean isSelf;

    private FeedDetailPresenter mPresenter;
    FeedDetailWithSpeedDialViewHolder mFeedViewHolder;
    PageRecyclerView mRv;
    private FeedCommentRecyclerViewAdapter mRvAdapter;

    private Feed mFeed;
    /**
     * Passed to the comment adapter and mutated in place: cleared when page 1 arrives, appended to
     * for later pages.
     */
    private List<FeedComment> mFeedCommentList = new ArrayList<FeedComment>();

    /**
     * Null until the first comment page arrives, so updateDataMore and updateView leave the list
     * alone before then.
     */
    private Page mPage;

    EditText mCommentEt;
    TextView mSendTv;
    private TextView mTitleRightButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FeedDetailPresenter(mActivity, this);
        // initView must run before initData, because initData's updateView binds mFeedViewHolder,
        // which only exists after initRv.
        initView();
        initData();
        // Fetches the post from the presenter even when a full Feed came in the intent, so the
        // header is bound from intent data first and again when the result arrives.
        updateData();
    }

    @Override
    public void onFeedUpdate(Feed feed) {

        // A null feed is treated as a post that no longer exists: a toast says so and the screen
        // closes.
        if (feed == null) {
            ToastUtils.showShort(this, "帖子已经不存在");
            finish();
        } else {
            mFeed = feed;
            // Starts the comment fetch for the refreshed post; its result arrives in
            // onFeedCommentListUpdate.
            mPresenter.getFeedCommentList(mFeed);
            mFeedViewHolder.bindData(feed);

            // Recomputed here because a post opened from an href has no user_id until this
            // refresh, so the delete menu can appear only after it.
            this.isSelf = checkSelf();
            changeFeedActionButton(this.isSelf);
        }
    }

    @Override
    public void onFeedCommentListUpdate(List<FeedComment> list, Page page) {

        mPage = page;
        // Page 1 replaces the list and later pages append: pages 1 and 2 of 20 items each give 40
        // rows, and a new page 1 resets the list to its own 20.
        if (mPage.page == 1) {
            mFeedCommentList.clear();
        }
        mFeedCommentList.addAll(list);

        updateRv(mPage);
    }

    @Override
    public void onFeedLikeDone(boolean isSuccess, Feed feed) {
        // Only on success, and the heart state and vote count come from the returned feed; mFeed
        // itself is not updated.
        if (isSuccess) {
            mFeedViewHolder.likeView.setSelected(feed.user_ivotethis);
            mFeedViewHolder.likeTv.setText("" + feed.votes);
        }
    }

    @Override
    public void onFeedCommentDone(boolean isSuccess, List<FeedComment> list, Page page) {
        if (isSuccess) {
            // The returned list is handled like a comment page, so if it is page 1 it replaces the
            // whole list.
            mCommentEt.setText("");
            onFeedCommentListUpdate(list, page);
        } else {
            mCommentEt.setError("发送失败");
        }

        // Re-enabled on both outcomes, because sendComment locked them before posting.
        mSendTv.setEnabled(true);
        mCommentEt.setEnabled(true);
    }

    @Override
    public void onFeedDeleteDone(boolean successful) {
        ToastUtils.showShort(getActivity(), successful ? "删除成功" : "请求失败，请重新尝试");
        // The screen closes only after a successful delete; on failure the user stays and can
        // retry.
        if (successful) {
            this.finish();
        }
    }

    private void initData() {
        // There are two entry routes. With an href, a bare Feed is made that holds only
        // detail_href, and isSelf stays false until onFeedUpdate. If neither extra is present,
        // mFeed stays null.
        mFeed = (Feed) getIntent().getSerializableExtra(EXTRA_DETAIL);
        if (null != mFeed) {
            Log.i("Feed", "" + mFeed.user_id + "=" + SignAnt.getInstance(this).getId());
            this.isSelf = checkSelf();
            // Binds the header straight from intent data; mPage is still null here, so the comment
            // list is untouched.
            updateView();
        } else {
            String href = getIntent().getStringExtra(EXTRA_HREF);
            if (!TextUtils.isEmpty(href)) {
                Log.i("href", href);
                this.isSelf = false;
                mFeed = new Feed();
                mFeed.detail_href = href;
            }
        }
    }

    private void updateData() {
        mPresenter.getFeedDetail(mFeed);
    }

    private void updateDataMore() {
        // More comments are loaded only when a page has arrived and it has a non-empty next link;
        // otherwise the scroll-to-end event is ignored.
        if (null != mPage && !TextUtils.isEmpty(mPage.next)) {
            MobclickAgent.onEvent(getActivity(), "square_detail_list_more");
            mPresenter.getFeedCommentListFromNet(mPage.next);
        }
    }

    private boolean checkSelf() {
        // Compares as strings, so a numeric user_id of 42 matches a signed-in id of "42".
        return TextUtils.equals(String.valueOf(mFeed.user_id), SignAnt.getInstance(this).getId());
    }

    private void initView() {
        setContentView(R.layout.activity_feed_detail);

        initTitleBar();
        initRv();
        initBottomBar();
    }

    private void initTitleBar() {
        TextView tv = $(R.id.title_bar_title_tv);
        tv.setText("帖子详情");
        $(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changeFeedActionButton(this.isSelf);
    }

    /**
     * On the first call with isSelf true, creates the "more" button: it finds the view, sets its
     * icon, and adds a click handler that opens the feed-action popup menu with this activity as
     * listener. Later calls only toggle visibility, and INVISIBLE keeps its layout space. If the
     * button was never created and isSelf is false, nothing changes.
     */
    private void changeFeedActionButton(boolean isSelf) {
        if (isSelf) {
            if (null == mTitleRightButton) {
                mTitleRightButton =
                        (TextView) findViewById(R.id.title_bar_right_tv);
                mTitleRightButton.setBackgroundResource(R.drawable.nav_icon_more);
                mTitleRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(getActivity(), mTitleRightButton);
                        popupMenu.inflate(R.menu.menu_feed_action);
                        popupMenu.setOnMenuItemClickListener(FeedDetailActivity.this);
                        popupMenu.show();
                    }
                });
            } else {
                mTitleRightButton.setVisibility(View.VISIBLE);
            }
        } else if (null != mTitleRightButton){
            mTitleRightButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initRv() {
        mRv = $(R.id.rv);

        mRv.setLayoutManager(new LinearLayoutManager(mActivity));

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable comment view carries its FeedComment as tag. The avatar opens the
                // commenter's profile; any other view prefills "@name " in the input for a reply.
                FeedComment feedComment = (FeedComment) v.getTag();

                switch (v.getId()) {
                    case R.id.avatar_iv:
                        User user = getCommentUser(feedComment);
                        navigate2UserDetail(user);
                        break;
                    default:
                        mCommentEt.setText("@" + feedComment.user_screen_name + " ");
                        break;
                }
            }
        };

        // Reaching the last row asks for the next page; updateRv stops this by setting END once
        // the final page is shown.
        mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.e("MARR", "onLastItemVisible!!!!!");
                updateDataMore();
            }
        });

        // The holder must exist before the adapter takes it as header, so the post renders as the
        // first row above the comments.
        initFeedDetailViewHolder();
        mRvAdapter = new FeedCommentRecyclerViewAdapter(mActivity, mFeedCommentList, itemClickListener);
        mRvAdapter.setHeaderViewHolder(mFeedViewHolder);
        mRv.setAdapter(mRvAdapter);
    }

    /**
     * Only href is filled, so the user screen receives just the commenter's link.
     */
    private User getCommentUser(FeedComment feedComment) {
        User user = new User();
        user.href = feedComment.user_href;
        return user;
    }

    private void initFeedDetailViewHolder() {
        View.OnClickListener feedDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag's type depends on the view: a Feed for the avatar, images and topic, or
                // a FeedImageTag, VoteUser or String for other views. Every case except share then
                // falls through to the instanceof checks below.
                Object tag = v.getTag();

                switch (v.getId()) {
                    case R.id.avatar_iv: {
                        MobclickAgent.onEvent(getActivity(), "square_detail_avatar_click");
                        User user = getUser((Feed) tag);
                        navigate2UserDetail(user);
                        break;
                    }

                    case R.id.like_ll:
                        // The like request is sent only when isLoginAndShowDialog returns true.
                        if (SignAnt.isLoginAndShowDialog(mActivity)) {
                            MobclickAgent.onEvent(getActivity(), "square_detail_upvote_click");
                            mPresenter.postFeedLike(mFeed);
                        }

                        break;

                    case R.id.share_ll:
                        share(mFeed);
                        // Returns instead of breaking, so the tag checks below are skipped for
                        // share.
                        return;

                    case R.id.comment_ll:
                        MobclickAgent.onEvent(getActivity(), "square_detail_comment_click");
                        // Focuses the input and then toggles the soft keyboard, so the user can
                        // type a comment at once.
                        mCommentEt.requestFocus();
                        ((InputMethodManager) mCommentEt.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        break;

                    case R.id.image_0_iv:
                    case R.id.image_1_iv:
                    case R.id.image_2_iv:
                    case R.id.image_big:
                        Feed feed = (Feed) tag;
                        // Image views carry the Feed as their main tag and the image's index as a
                        // second tag keyed by R.id.image_ll.
                        int position = (Integer) v.getTag(R.id.image_ll);
                        navigateToPhotoDetail(feed, position);
                        break;
                    case R.id.feed_topic_tv:
                        Feed feedWithTopic = (Feed) tag;
                        navigateToFeedListOfTopic(feedWithTopic);
                        break;
                    default:
                        break;
                }

                if (tag instanceof FeedImageTag) {
                    FeedImageTag imageTag = (FeedImageTag) tag;
                    navigate2FeedTags(imageTag);
                }

                if (tag instanceof VoteUser) {
                    VoteUser voteUser = (VoteUser) tag;
                    User user = parseVoteUser(voteUser);
                    navigateToUser(user);
                }

                if (tag instanceof String) {
                    // A view tagged with the string "more_vote_user" opens the full list of users
                    // who voted on this post.
                    if(TextUtils.equals(tag.toString(), "more_vote_user")){
                        navigateToUserListOfVoteFeed(mFeed);
                    }
                }
            }
        };
        mFeedViewHolder = new FeedDetailWithSpeedDialViewHolder(mActivity, feedDetailClickListener);
    }

    /**
     * Copies the topic fields from the Feed into a FeedTopic, then calls the overload that takes a
     * FeedTopic.
     */
    private void navigateToFeedListOfTopic(Feed feedWithTopic) {
        FeedTopic feedTopic = new FeedTopic();
        feedTopic.id = feedWithTopic.topic_id;
        feedTopic.name = feedWithTopic.topic_name;
        feedTopic.href = feedWithTopic.topic_href;

        navigateToFeedListOfTopic(feedTopic);
    }


    private void navigateToFeedListOfTopic(FeedTopic feedTopic) {
        Intent i = new Intent(getActivity(), FeedListOfTopicActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", feedTopic);
        startActivity(i);
    }

    /**
     * Passes the tapped index and an array of photo src URLs in list order: a post with three
     * photos sends three URLs, with current_index set to the tapped image's stored position.
     */
    private void navigateToPhotoDetail(Feed feed, int position) {
        Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
        intent.putExtra("current_index", position);
        List<FeedImage> photos = feed.photos;
        String[] data = new String[photos.size()];
        for (int i=0; i<photos.size(); i++) {
            data[i] = photos.get(i).src;
        }
        intent.putExtra("string_array", data);
        startActivity(intent);
    }

    private void navigate2FeedTags(FeedImageTag imageTag) {
        Intent intent = new Intent(getActivity(), FeedTagsActivity.class);
        intent.putExtra("zbcool.intent.extra.HREF", imageTag.tag_href);
        intent.putExtra("zbcool.intent.extra.TAG_NAME", imageTag.title);
        startActivity(intent);
    }

    private void navigate2UserDetail(User user) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    private User getUser(Feed feed) {
        User user = new User();
        user.href = feed.user_href;
        return user;
    }

    private void initBottomBar() {
        mCommentEt = $(R.id.comment_et);
        mCommentEt.setFocusable(true);

        mSendTv = $(R.id.send_tv);
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so one comment is not sent twice; sendComment or
                // onFeedCommentDone re-enables it on every path.
                mSendTv.setEnabled(false);
                sendComment();

            }
        });
    }

    private void updateView() {
        mFeedViewHolder.bindData(mFeed);
        // The comment list is refreshed only once a page has arrived.
        if (null != mPage) {
            updateRv(mPage);
        }
    }

    private void updateRv(Page page) {
        // Page 3 of 3 gives END, so no further loads happen; page 2 of 3 gives IDLE. The adapter
        // then redraws the header and all comments.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }

        mRvAdapter.notifyDataSetChanged();
    }

    private void sendComment() {
        // There are three outcomes. If not logged in, send is simply re-enabled. If the text is
        // empty, the input shows "cannot be empty" and send is re-enabled. Otherwise the input is
        // locked and the comment is posted, with both controls restored in onFeedCommentDone.
        if (SignAnt.isLoginAndShowDialog(mActivity)) {
            String comment = mCommentEt.getText().toString();
            if (TextUtils.isEmpty(comment)) {
                mCommentEt.setError("不能为空");
                mSendTv.setEnabled(true);
            } else {
                mCommentEt.setEnabled(false);
                MobclickAgent.onEvent(getActivity(), "square_detail_reply");
                mPresenter.postComment(mFeed, comment);
            }
        } else {
            mSendTv.setEnabled(true);
        }
    }

    /**
     * Copies id, avatar, screen name and href, so the profile screen has more than the bare link
     * that getUser gives.
     */
    private User parseVoteUser(VoteUser voteUser) {
        User user = new User();
        user.id = voteUser.user_id;
        user.avatar = voteUser.user_avatar;
        user.screen_name = voteUser.user_screen_name;
        user.href = voteUser.user_href;
        return user;
    }

    private void navigateToUser(User user) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    private void navigateToUserListOfVoteFeed(Feed feed) {
        Intent i = new Intent(getActivity(), UserListOfVoteFeedActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", feed);
        startActivity(i);
    }

    /**
     * Builds a share with a fixed title, the post's text, its detail link, and as image the header
     * view passed through Utils.convertViewToFile. The feed id goes along as a string.
     */
    private void share(Feed feed){
        ShareContent shareContent = new ShareContent();
        shareContent.setShareTextTitle("来自装备酷的帖子");
        shareContent.setShareTextContent(feed.content);
        ShareImage shareImage = new ShareImage();
        shareImage.setImageUrl(Utils.convertViewToFile(mFeedViewHolder.itemView));
        shareContent.setShareImage(shareImage);
        shareContent.setShareTargetUrl(feed.detail_href);
        BeltUtils.share(mActivity, BeltUtils.ShareSource.BOARD, shareContent,  String.valueOf(feed.id));
    }

    public static final String FEED_DELETE = "feed_delete";
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                new AlertDialog.Builder(getActivity())
                        .setTitle("你确定要删除这个帖子吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.deleteFeedById(mFeed.id);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
        return false;
    }
}
