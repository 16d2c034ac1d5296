/*
 * Shows a paged list of feeds loaded from the href passed in the fragment arguments, with
 * pull-to-refresh, load-more and per-item actions. FeedListPresenter fetches a page and reports
 * back through onFeedListUpdate, which replaces or extends mFeedList and stores the returned Page
 * whose next href drives the following load. FeedDetailPresenter posts likes and answers in
 * onFeedLikeDone. Row clicks are dispatched by view id to open the user screen, open the detail
 * screen, share or like. The inflated view is kept in mView and reused, so the presenters, adapter
 * and list survive view recreation.
 */
package com.alritro.zbcool.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.belt.model.ShareContent;
import com.alritro.belt.model.ShareImage;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedComment;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.FeedDetailPresenter;
import com.alritro.zbcool.presenter.FeedListPresenter;
import com.alritro.zbcool.util.BeltUtils;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.FeedDetailView;
import com.alritro.zbcool.view.FeedListView;
import com.alritro.zbcool.view.SimpleDividerItemDecoration;
import com.alritro.zbcool.view.activity.FeedDetailActivity;
import com.alritro.zbcool.view.activity.UserActivity;
import com.alritro.zbcool.view.adapter.FeedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeedListOfUserFragment extends BaseFragment implements FeedListView, FeedDetailView {
    SwipeRefreshLayout mSrl;
    PageRecyclerView mRv;
    private List<Feed> mFeedList = new ArrayList<>();

    private FeedListPresenter mFeedListPresenter;
    private FeedDetailPresenter mDetailPresenter;
    private FeedRecyclerViewAdapter mRvAdapter;
    private Page mPage;

    private String mHref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHref = getArguments().getString("com.obtalio.lib.sandflow.intent.extra.HREF");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view means everything is already wired up, so only the spinner is reset and
        // nothing is rebuilt.
        if (null != mView) {
            mSrl.setRefreshing(false);
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        mSrl = $(R.id.srl);
        mRv = $(R.id.rv);

        initSwipeRefreshLayout();
        initRecyclerView();

        // Presenters exist only after the first onCreateView, which the lifecycle runs before
        // onResume calls updateData.
        mFeedListPresenter = new FeedListPresenter(mActivity, this);
        mDetailPresenter = new FeedDetailPresenter(mActivity, this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first href on every resume, for example when coming back from a detail
        // screen. The spinner is switched on after the request is issued, and only if one is.
        updateData();
        mSrl.setRefreshing(!TextUtils.isEmpty(mHref));
    }

    private void initSwipeRefreshLayout() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary,
                android.R.color.holo_red_light);
    }

    private void initRecyclerView() {
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));

        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on each clicked view carrying its Feed as the tag.
                Feed feed = (Feed) v.getTag();
                switch (v.getId()) {
                    case R.id.avatar_iv:
                        User user = extractUserFromFeed(feed);
                        navigateToUser(user);
                        break;
                    case R.id.comment_ll:
                        navigateToFeedDetail(feed);
                        break;
                    case R.id.share_ll:
                        share(feed);
                        break;
                    case R.id.like_ll:
                        // A like is posted only when SignAnt.isLoginAndShowDialog returns true;
                        // otherwise nothing is sent.
                        if (SignAnt.isLoginAndShowDialog(mActivity)) {
                            feedLike(feed);
                        }
                        break;
                    // Any other id, such as the row itself, opens the detail screen, the same as
                    // the comment area.
                    default:
                        navigateToFeedDetail(feed);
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

        mRv.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        // The adapter is given this same list instance, so mFeedList must be mutated in place,
        // never reassigned, for notifyDataSetChanged to show changes.
        mRvAdapter = new FeedRecyclerViewAdapter(mActivity, mFeedList, itemClickListener);
        mRv.setAdapter(mRvAdapter);
    }

    /**
     * 更新RecyclerView显示
     */
    private void updateRecyclerView(Page page) {
        // Example: page 3 of 3 sets END, marking the list finished; page 2 of 3 sets IDLE so
        // another load can follow.
        if (page.page >= page.pages) {
            mRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void updateData() {
        // With a null or empty href no request is made and the spinner is left as it is.
        if (!TextUtils.isEmpty(mHref)) {
            mFeedListPresenter.getFeedListFromNet(mHref);
        }
    }

    /**
     * 更多
     */
    private void updateDataMore() {
        // next is the href that the last page reported for the following page. Nothing is loaded
        // while mPage is null: before the first page and after a failed refresh.
        if (null != mPage) {
            mFeedListPresenter.getFeedListFromNet(mPage.next);
        }
    }

    private void feedLike(Feed feed) {
        mDetailPresenter.postFeedLike(feed);
    }

    @Override
    public void onFeedUpdate(Feed feed) {

    }

    @Override
    public void onFeedCommentListUpdate(List<FeedComment> feedCommentList, Page page) {

    }

    @Override
    public void onFeedLikeDone(boolean successful, Feed feed) {
        if (successful) {
            // All rows are redrawn so the new like state shows; a failed like leaves the screen
            // unchanged.
            mRvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFeedCommentDone(boolean successful, List<FeedComment> feedCommentList, Page page) {

    }

    @Override
    public void onFeedDeleteDone(boolean successful) {

    }

    @Override
    public void onFeedListUpdate(List<Feed> feedList, Page page) {
        // Stored even when null, which stops load-more until a later page arrives.
        mPage = page;
        if (mPage != null) {
            // Page 1 comes from a refresh or resume and replaces the list; later pages append.
            // Example: 10 feeds on page 1, then 10 on page 2, gives 20 rows.
            if (mPage.page == 1) {
                mFeedList.clear();
            }
            mFeedList.addAll(feedList);
            updateRecyclerView(mPage);
            // The spinner is stopped only on a non-null page; a null page leaves it running.
            mSrl.setRefreshing(false);
        }
    }

    @Override
    public void navigateToFeedPost() {

    }

    @Override
    public void navigateToFeedDetail(Feed feed) {
        Intent i = new Intent(mActivity, FeedDetailActivity.class);
        // The feed travels as an extra under this key; the user screen uses a different key.
        i.putExtra("zbcool.intent.extra.DETAIL", feed);
        startActivity(i);
    }

    @Override
    public void navigateToLogin() {

    }

    @Override
    public void navigateToUser(User user) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    @Override
    public void onFeedTopicListUpdate(List<FeedTopic> topicList) {

    }

    private void share(Feed feed) {
        ShareContent shareContent = new ShareContent();

        shareContent.setShareTextTitle("\u6765\u81ea\u88c5\u5907\u9177\u7684\u5e16\u5b50");
        shareContent.setShareTextContent(feed.content);
        ShareImage shareImage = new ShareImage();
        // The share image is the feed's on-screen row rendered to a file, found by the feed's
        // index in mFeedList.
        shareImage.setImageUrl(Utils.convertViewToFile(mRv.findViewHolderForAdapterPosition(mFeedList.indexOf(feed)).itemView));
        shareContent.setShareImage(shareImage);
        shareContent.setShareTargetUrl(feed.detail_href);
        // The feed id, as a string, identifies the shared item.
        BeltUtils.share(mActivity, BeltUtils.ShareSource.BOARD, shareContent, String.valueOf(feed.id));
    }

    private User extractUserFromFeed(Feed feed) {
        // Only the four user fields carried by the feed are filled in; the rest of User stays at
        // its defaults.
        User user = new User();
        user.id = feed.user_id;
        user.avatar = feed.user_avatar;
        user.screen_name = feed.user_screen_name;
        user.href = feed.user_href;
        return user;
    }
}
