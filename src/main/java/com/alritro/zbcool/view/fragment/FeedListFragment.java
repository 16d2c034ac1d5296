/*
 * Shows a paged, pull-to-refresh list of feed posts under three tabs, lets the user open post
 * details, photos, user pages and topics, and lets them like or share a post. Each tab's index
 * doubles as an index into mFeedCategoryList, which holds the request URL for that tab. onResume,
 * tab changes and pull-to-refresh all go through updateData; the presenters answer through
 * onFeedListUpdate and onFeedTopicListUpdate. Reaching the last row requests mPage.next, and the
 * results are appended. mFeedList is handed to the adapter once and afterwards only changed in
 * place, each change followed by notifyDataSetChanged.
 */
package com.alritro.zbcool.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.poisearch.PoiResult;
import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.belt.model.ShareContent;
import com.alritro.belt.model.ShareImage;
import com.alritro.machao.common.util.NetUtils;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.bean.FeedComment;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.FeedTopic;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.Sogou;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.FeedDetailPresenter;
import com.alritro.zbcool.presenter.FeedListPresenter;
import com.alritro.zbcool.util.BeltUtils;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.FeedDetailView;
import com.alritro.zbcool.view.FeedListView;
import com.alritro.zbcool.view.LocationView;
import com.alritro.zbcool.view.OnTabChangedListener;
import com.alritro.zbcool.view.SimpleDividerItemDecoration;
import com.alritro.zbcool.view.activity.FeedDetailActivity;
import com.alritro.zbcool.view.activity.FeedListOfTopicActivity;
import com.alritro.zbcool.view.activity.FeedPostActivity;
import com.alritro.zbcool.view.activity.PhotoDetailActivity;
import com.alritro.zbcool.view.activity.UserActivity;
import com.alritro.zbcool.view.adapter.FeedRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedListFragment extends BaseFragment implements FeedListView, FeedDetailView, LocationView {
    /**
     * Topic popup opened from the left title-bar icon; it is built in initCategoryPopup and its
     * rows are rebuilt by updateCategoryPopup.
     */
    PopupWindow mCategoryPopup;
    private static final String ARG_PARAM = "param";
    /**
     * Filled in onCreate from the ARG_PARAM argument.
     */
    private String mParam;

    private FeedListPresenter mFeedListPresenter;
    private FeedDetailPresenter mDetailPresenter;
    /**
     * Index of the selected tab and of its URL in mFeedCategoryList; 0 is the first tab.
     */
    private int mFeedCategory = 0;
    /**
     * One URL per tab, in tab order: index 0 hot, 1 fresh, 2 following, which onCityUpdate may
     * replace with a same-city URL.
     */
    private List<String> mFeedCategoryList = new ArrayList<>();
    /**
     * Paging data from the latest list response; null until the first onFeedListUpdate, and
     * updateDataMore reads next from it.
     */
    private Page mPage;
    private OnTabChangedListener mOnTabChangedListener;
    SwipeRefreshLayout mSrl;
    PageRecyclerView mFeedRv;
    private FeedRecyclerViewAdapter mRvAdapter;
    private List<Feed> mFeedList = new ArrayList<>();
    TextView mTitleBarTitleTv;
    ViewGroup mCategoryPopupView;
    TabLayout tabLayout;
    public FeedListFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1 is stored, under ARG_PARAM, so that onCreate can read it back from the arguments
     * bundle.
     */
    public static FeedListFragment newInstance(String param1, String param2) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnTabChangedListener, because navigateToLogin calls it; any
            // other host gets a ClassCastException here.
            mOnTabChangedListener = (OnTabChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not kept.
        mOnTabChangedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the view already exists, it is returned as is and the spinner is stopped. Running
        // the init steps again would add a second set of tabs and append three more URLs to
        // mFeedCategoryList.
        if (mView != null) {
            mSrl.setRefreshing(false);
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_feed_list, container, false);
        mSrl = $(R.id.srl);
        mFeedRv = $(R.id.rv);
        initTitleBar();
        initTabs();
        initSwipeRefreshLayout();
        initRecyclerView();

        // The presenters are created after the views because their callbacks touch mSrl, the
        // adapter and the popup.
        mFeedListPresenter = new FeedListPresenter(mActivity, this);
        mDetailPresenter = new FeedDetailPresenter(mActivity, this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the fragment resumes, so returning from another screen shows the
        // current first page of the selected tab.
        updateData();
    }

    private void initTitleBar() {
        $(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedTopic();
            }
        });

        $(R.id.title_bar_right_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "square_camera_click");
                navigateToFeedPost();
            }
        });
        mTitleBarTitleTv = $(R.id.title_bar_title_tv);

        initCategoryPopup();
    }

    private void initCategoryPopup() {
        // The popup content is inflated without a parent; the PopupWindow becomes its container.
        mCategoryPopupView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.popup_feed_category_list, null);
        mCategoryPopup = new PopupWindow(mActivity);
        mCategoryPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mCategoryPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mCategoryPopup.setContentView(mCategoryPopupView);
        // A background drawable together with setFocusable lets touches outside the popup, and the
        // back key, dismiss it.
        mCategoryPopup.setBackgroundDrawable(new ColorDrawable());
        mCategoryPopup.setFocusable(true);

        // Restores the hamburger icon that showFeedTopic swapped for a cross while the popup was
        // open.
        mCategoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((ImageView) $(R.id.title_bar_left_iv)).setImageResource(R.drawable.ic_title_bar_hamburger);
            }
        });
    }

    private void initTabs() {
        // The order of these adds must match the order of the tab titles below, because tab
        // positions index this list.
        mFeedCategoryList.add(ZBCoolApi.getHost() + "/square/hot");
        mFeedCategoryList.add(ZBCoolApi.getHost() + "/square/fresh");
        String followingFeedHref = ZBCoolApi.getHost() + "/square?sift=following";
        mFeedCategoryList.add(followingFeedHref);

        tabLayout = $(R.id.tabLayout);
        String[] textForTabs = new String[]{"热门", "新鲜", "关注"};
        for (int i = 0; i < textForTabs.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(textForTabs[i]));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Selecting the tab that is already current does nothing.
                if (mFeedCategory != position) {
                    switch (position) {
                        case 0:
                            MobclickAgent.onEvent(getActivity(), "square_filter_click");
                            break;
                        case 1:
                            MobclickAgent.onEvent(getActivity(), "square_filter_click");
                            break;
                        case 2:
                            MobclickAgent.onEvent(getActivity(), "square_filter_following_click");
                            // When the user is not logged in, the previous tab is selected again
                            // and the method returns before mFeedCategory changes. That
                            // reselection calls back here with position equal to mFeedCategory, so
                            // it is a no-op.
                            if (!SignAnt.isLoginAndShowDialog(mActivity)) {
                                tabLayout.getTabAt(mFeedCategory).select();
                                return;
                            }
                            break;
                    }
                    // Example: moving from tab 0 to tab 1 sets mFeedCategory to 1, and updateData
                    // fetches mFeedCategoryList.get(1).
                    mFeedCategory = position;
                    updateData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull reloads the first page of the current tab; onFeedListUpdate stops the
                // spinner.
                updateData();
            }

        });

        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void initRecyclerView() {

        mFeedRv.setLayoutManager(new LinearLayoutManager(mActivity));
        mFeedRv.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        // One listener is shared by all clickable views in every row. It reads the row's Feed from
        // the view's tag, and the index of an image from the tag stored under R.id.image_ll.
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feed feed = ((Feed) v.getTag());
                int position;
                switch (v.getId()) {
                    case R.id.comment_ll:
                        MobclickAgent.onEvent(getActivity(), "square_comment_click");
                        navigateToFeedDetail(feed);
                        break;
                    case R.id.like_ll:
                        MobclickAgent.onEvent(getActivity(), "square_upvote_click");
                        if (SignAnt.isLoginAndShowDialog(mActivity)) {
                            feedLike(feed);
                        }
                        break;
                    case R.id.image_0_iv:
                    case R.id.image_1_iv:
                    case R.id.image_2_iv:
                    case R.id.image_big:
                        position = (Integer) v.getTag(R.id.image_ll);
                        navigateToPhotoDetail(feed, position);
                        break;
                    case R.id.avatar_iv:
                        MobclickAgent.onEvent(getActivity(), "square_avatar_click");
                        User user = extractUserFromFeed(feed);
                        navigateToUser(user);
                        break;
                    case R.id.share_ll:
                        // The adapter position is found by looking the feed up in mFeedList,
                        // because share needs the row's view holder.
                        position = mFeedList.indexOf(feed);
                        share(feed, position);
                        break;
                    case R.id.feed_topic_tv:
                        navigateToFeedListOfTopic(feed);
                        break;
                    default:
                        navigateToFeedDetail(feed);
                }
            }
        };

        mFeedRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page when the last row scrolls into view; updateRecyclerView sets
                // the END state once no pages remain.
                updateDataMore();
            }
        });
        mRvAdapter = new FeedRecyclerViewAdapter(mActivity, mFeedList, itemClickListener);
        mFeedRv.setAdapter(mRvAdapter);
    }

    /**
     * Passes every photo URL in feed order, plus the tapped index. Example: tapping the second of
     * three photos sends a three-entry array with current_index 1.
     */
    private void navigateToPhotoDetail(Feed feed, int position) {
        Intent i = new Intent(getActivity(), PhotoDetailActivity.class);
        i.putExtra("current_index", position);
        List<FeedImage> photos = feed.photos;
        String[] data = new String[photos.size()];
        for (int j = 0; j < photos.size(); ++j) {
            data[j] = photos.get(j).src;
        }
        i.putExtra("string_array", data);
        startActivity(i);
    }

    /**
     * Builds a minimal User from the feed's user_* fields so UserActivity can open without another
     * request.
     */
    private User extractUserFromFeed(Feed feed) {
        User user = new User();
        user.id = feed.user_id;
        user.avatar = feed.user_avatar;
        user.screen_name = feed.user_screen_name;
        user.href = feed.user_href;
        return user;
    }

    private void showFeedTopic() {
        ((ImageView) $(R.id.title_bar_left_iv)).setImageResource(R.drawable.ic_title_bar_cross);
        mCategoryPopup.showAsDropDown(mTitleBarTitleTv);
    }

    @Override
    public void navigateToUser(User user) {
        Intent i = new Intent(getActivity(), UserActivity.class);
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        startActivity(i);
    }

    @Override
    public void onFeedListUpdate(List<Feed> feedList, Page page) {
        mPage = page;
        // Page 1 replaces the list, so a refresh or tab change does not mix old rows in; later
        // pages append. Example: page 1 with 10 posts, then page 2 with 10, leaves 20.
        if (mPage.page == 1) {
            mFeedList.clear();
        }
        mFeedList.addAll(feedList);
        updateRecyclerView(mPage);
        // Stops the spinner that updateData started.
        mSrl.setRefreshing(false);
    }


    @Override
    public void onFeedTopicListUpdate(List<FeedTopic> list) {
        updateCategoryPopup(list);
    }

    @Override
    public void navigateToFeedPost() {
        if (SignAnt.isLoginAndShowDialog(getActivity())) {
            startActivity(new Intent(mActivity, FeedPostActivity.class));
        }
    }

    @Override
    public void navigateToFeedDetail(Feed feed) {
        MobclickAgent.onEvent(getActivity(), "square_detail_entaer");
        Intent i = new Intent(mActivity, FeedDetailActivity.class);
        i.putExtra("zbcool.intent.extra.DETAIL", feed);
        startActivity(i);
    }

    private void share(Feed feed, int position) {
        ShareContent shareContent = new ShareContent();
        shareContent.setShareTextTitle("来自装备酷的帖子");
        shareContent.setShareTextContent(feed.content);

        // 从recyclerview 里取出一个试图转换成文件
        ShareImage shareImage = new ShareImage();
        View view = mFeedRv.findViewHolderForAdapterPosition(position).itemView;

        shareImage.setImageUrl(Utils.convertViewToFile(view));
        shareContent.setShareImage(shareImage);
        shareContent.setShareTargetUrl(feed.detail_href);
        // The feed id is passed to BeltUtils.share as a string.
        BeltUtils.share(mActivity, BeltUtils.ShareSource.BOARD, shareContent, String.valueOf(feed.id));
    }

    @Override
    public void navigateToLogin() {
        // Asks the host activity to switch to tab 3.
        mOnTabChangedListener.onTabChanged(3);
    }

    @Override
    public void onFeedUpdate(Feed feed) {

    }

    @Override
    public void onFeedCommentListUpdate(List<FeedComment> list, Page page) {

    }

    @Override
    public void onFeedLikeDone(boolean isSuccess, Feed feed) {
        // Rows are redrawn only on success; a failed like changes nothing on screen.
        if (isSuccess) {
            mRvAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onFeedCommentDone(boolean isSuccess, List<FeedComment> feedCommentList,
                                  Page page) {

    }

    @Override
    public void onFeedDeleteDone(boolean successful) {

    }

    @Override
    public void onCityUpdate(Sogou sogou) {
        Log.e("MARR", "sogou.response.city:" + sogou.response.city);
        // The city name is URL-encoded before it goes into the query string.
        String cityEncoded = NetUtils.urlEncodeStr(sogou.response.city);
        String cityFeedHref = ZBCoolApi.getHost() + "/square?sift=samecity&city=" + cityEncoded;
        // Replaces the following URL at index 2. The list is not reloaded here, so the change
        // shows on the next updateData while tab 2 is selected.
        mFeedCategoryList.set(2, cityFeedHref);
    }

    @Override
    public void onPoiUpdate(PoiResult aMapPoiResult) {

    }

    /////  private method

    private void feedLike(Feed feed) {
        mDetailPresenter.postFeedLike(feed);
    }

    private void updateData() {
        // Turns the spinner on for every reload, including the one from onResume; onFeedListUpdate
        // turns it off.
        mSrl.setRefreshing(true);
        // Requests the first page of the selected tab's URL; the topic list is refreshed on every
        // reload as well.
        mFeedListPresenter.getFeedListFromNet(mFeedCategoryList.get(mFeedCategory));

        mFeedListPresenter.getFeedTopicList();
    }

    private void updateDataMore() {
        MobclickAgent.onEvent(getActivity(), "square_list_more");
        // Every category takes the default branch and loads from mPage.next.
        switch (mFeedCategory) {
            default:
                mFeedListPresenter.getFeedListFromNet(mPage.next);
                break;
        }
    }

    private void updateRecyclerView(Page page) {
        // When the current page is at or past the total, paging ends. Example: page 3 of 3 gives
        // END; page 2 of 3 gives IDLE, so more can load.
        if (page.page >= page.pages) {
            mFeedRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mFeedRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    private void updateCategoryPopup(List<FeedTopic> list) {
        // Rebuilds the popup rows from scratch on each update; a null list leaves the popup empty.
        mCategoryPopupView.removeAllViews();
        if (list != null) {
            for (final FeedTopic feedTopic : list) {
                TextView tv = new TextView(getActivity());
                // Each topic row fills the width, is 96dp tall and shows its name in 18sp text.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, Utils.dp2px(getActivity(), 96));
                tv.setLayoutParams(lp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(android.R.color.black));
                tv.setText(feedTopic.name);
                mCategoryPopupView.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToFeedListOfTopic(feedTopic);
                    }
                });
            }
        }
    }

    /**
     * Copies the feed's topic fields into a FeedTopic so that both the popup and the row links
     * open topics through one method.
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
        // Hands the topic to FeedListOfTopicActivity under the same extra key that navigateToUser
        // uses.
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", feedTopic);
        startActivity(i);
    }
}
