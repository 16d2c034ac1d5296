/*
 * Shows a paged list of articles with a slide-show header and category tabs. initTabs fills a list
 * of request URLs; index 0 is loaded when the view is first built, and selecting a tab stores a
 * new index and reloads. Pull-to-refresh reloads the selected index, and reaching the last row
 * requests the next page URL from the last Page received. NewsListPresenter answers through
 * onNewsListUpdate, which clears the list on page 1, appends rows and sets whether more pages can
 * load, and through onSlideShowUpdate for the header. The slide show cycles only while the
 * fragment is resumed.
 */
package com.alritro.zbcool.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtalio.lib.widget.CustomSwipeToRefresh;
import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.bean.SlideShowData;
import com.alritro.zbcool.presenter.NewsListPresenter;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.NewsListView;
import com.alritro.zbcool.view.activity.NewsDetailActivity;
import com.alritro.zbcool.view.adapter.NewsRecyclerViewAdapter;
import com.alritro.zbcool.view.viewholder.SlideShowViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

/**
 * 用于显示News的列表
 */
public class NewsListFragment extends BaseFragment implements NewsListView {

    /**
     * Arguments key under which newInstance stores its param and onCreate reads it back.
     */
    private static final String ARG_PARAM = "param";
    TextView mTitleBarTitleTv;

    CustomSwipeToRefresh mSrl;
    /**
     * 文章分类 id
     */
    private int mNewsCategory = 0;

    /**
     * Paged list whose loadingStatus is set from each received Page and whose last-item listener
     * asks for the next page.
     */
    PageRecyclerView mNewsRv;
    //  文章分类切换 TabLayout
    TabLayout tabLayout;
    /**
     * Paging data from the latest response, null until one arrives; updateDataMore reads its next
     * URL.
     */
    private Page mPage;
    private String mParam;
    /**
     * Request URLs indexed by mNewsCategory. Index 0 is used by the first load, and
     * pull-to-refresh reloads the selected category.
     */
    private List<String> mNewsCategoryList = new ArrayList<>();
    /**
     * Same list instance that the adapter displays, so refreshes clear and refill it in place
     * instead of replacing it.
     */
    private List<News> mNewsList = new ArrayList<>();
    private NewsRecyclerViewAdapter mRvAdapter;
    private NewsListPresenter mNewsListPresenter;

    /**
     * Header row of the list; created in initRecyclerView and started or stopped with the
     * fragment's resume and pause.
     */
    private SlideShowViewHolder mSlideShowViewHolder;

    public NewsListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param
     * @return A new instance of fragment NewsListFragment.
     */
    public static NewsListFragment newInstance(String param, String param2) {
        // Only the first argument is put into the bundle.
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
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
        // A reused view keeps its list, tabs and presenter; only the refresh spinner is turned
        // off.
        if (mView != null) {
            mSrl.setRefreshing(false);
            return mView;
        }

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_news_list, container, false);
        // Both views are looked up before the init methods, which attach listeners to them.
        mSrl = $(R.id.srl);
        mNewsRv = $(R.id.rv);
        initTitleBar();
        // Must run before the first load, since it fills the URL list that get(0) reads.
        initTabs();
        initSwipeRefreshLayout();
        initRecyclerView();

        mNewsListPresenter = new NewsListPresenter(mActivity, this);
        // The first load uses index 0, the all-blogs URL, which no tab selects later.
        mNewsListPresenter.getNewsListFromNet(mNewsCategoryList.get(0));
        mNewsListPresenter.getSlideShowListFromNet();

        // Shows the spinner for the first load; onNewsListUpdate turns it off.
        mSrl.setRefreshing(true);


        return mView;
    }

    private void initTabs() {
        // Six URLs for five tabs: index 0 is the initial unfiltered list and indexes 1 to 5 belong
        // to the tabs in order.
        mNewsCategoryList.add(ZBCoolApi.getHost() + "/blogs");
        mNewsCategoryList.add(ZBCoolApi.getHost() + "/blogs?blog_category=new");
        mNewsCategoryList.add(ZBCoolApi.getHost() + "/blogs?blog_category=1");
        mNewsCategoryList.add(ZBCoolApi.getHost() + "/blogs?blog_category=2");
        mNewsCategoryList.add(ZBCoolApi.getHost() + "/blogs?blog_category=3");
        mNewsCategoryList.add(ZBCoolApi.getHost() + "/blogs?blog_category=4");

        tabLayout = $(R.id.tabLayout);
        String[] textForTab = {"最新文章", "装备资讯", "值得买", "评测报告", "官方活动"};
        for (int i = 0; i < textForTab.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(textForTab[i]));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position p maps to URL index p + 1, e.g. the second tab, position 1, loads
                // index 2, "blog_category=1".
                mNewsCategory = tab.getPosition() + 1;
                updateData();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTitleBar() {
        mTitleBarTitleTv = $(R.id.title_bar_title_tv);


    }

    /**
     * Used on tab changes: shows the spinner and jumps to the top before the new category loads.
     */
    private void updateData() {
        mSrl.setRefreshing(true);
        mNewsRv.scrollToPosition(0);
        mNewsListPresenter.getNewsListFromNet(mNewsCategoryList.get(mNewsCategory));
    }

    private void updateDataMore() {
        // Needs a Page from an earlier response; the URL comes from that Page's next field.
        mNewsListPresenter.getNewsListFromNet(mPage.next);
        MobclickAgent.onEvent(getActivity(), "blog_list_more");
    }

    @Override
    public void onNewsListUpdate(List<News> newsList, Page page) {
        // Any response stops the spinner, including one without paging data.
        mSrl.setRefreshing(false);

        if (page != null) {
            mPage = page;
            // A first page replaces the list instead of extending it, so refreshes and tab changes
            // do not pile up old rows.
            if (mPage.page == 1) {
                mNewsList.clear();
            }

            updateRecyclerView(mPage);
        }
        // A null list leaves the current rows untouched.
        if (newsList != null) {
            mNewsList.addAll(newsList);
        }

    }


    @Override
    public void onSlideShowUpdate(List<SlideShowData> dataList) {
        mSlideShowViewHolder.update(dataList);
    }


    /**
     * 跳转到News具体信息界面
     *
     * @param item
     */
    @Override
    public void navigateToNewsDetail(News item) {

        MobclickAgent.onEvent(getActivity(), "blog_detail_enter");
        MobclickAgent.onEvent(getActivity(), "blog_list_click");
        Intent i = new Intent(mActivity, NewsDetailActivity.class);
        i.putExtra("zbcool.intent.extra.DETAIL", item);
        startActivity(i);
    }


    private void initSwipeRefreshLayout() {
        // To notify your activity that a refresh has been requested
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the selected category without scrolling to the top, unlike a tab change.
                mNewsListPresenter.getNewsListFromNet(mNewsCategoryList.get(mNewsCategory));
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }


    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {
        mNewsRv.setLayoutManager(new LinearLayoutManager(mActivity));
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's tag is cast to News and opened in the detail screen.
                News news = (News) view.getTag();
                navigateToNewsDetail(news);
            }
        };

        // to load next item
        mNewsRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                updateDataMore();
            }
        });


        initSlideShowViewHolder();
        mRvAdapter = new NewsRecyclerViewAdapter(mActivity, mNewsList, itemClickListener);
        // The slide show is installed as the adapter's header row above the articles.
        mRvAdapter.setHeaderViewHolder(mSlideShowViewHolder);


        /** 动画 */
        new ScaleInAnimationAdapter(mRvAdapter);
        mNewsRv.setAdapter(mRvAdapter);
    }


    /**
     * 初始化 SlideShowViewHolder
     */
    private void initSlideShowViewHolder() {
        View.OnClickListener slideShowItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideShowData data = (SlideShowData) view.getTag();
                // Only slides whose rel is "blog" open an article; other slides and views without
                // a tag do nothing.
                if (data != null && TextUtils.equals(data.rel, "blog")) {
                    News news = slideShowData2News(data);
                    MobclickAgent.onEvent(getActivity(), "blog_focus_click");
                    navigateToNewsDetail(news);
                }
            }
        };
        mSlideShowViewHolder = new SlideShowViewHolder(mActivity, slideShowItemClickListener);


    }

    /**
     * The News built here carries only the detail href; its other fields keep their defaults.
     */
    private News slideShowData2News(SlideShowData data) {
        News news = new News();
        news.detail_href = data.href;
        return news;
    }

    private void updateRecyclerView(Page page) {
        // Marks the list finished once the current page reaches the total, e.g. page 5 of 5 gives
        // END and page 2 of 5 gives IDLE.
        if (page.page >= page.pages) {
            mNewsRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mNewsRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cycling runs only while the fragment is resumed and stops again in onPause.
        mSlideShowViewHolder.startLoop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSlideShowViewHolder.stopLoop();
    }

}
