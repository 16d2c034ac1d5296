/*
 * Displays a two-column, paged grid of hands-on gear items loaded through
 * HandsOnGearListPresenter, with a title-bar dropdown that switches mMode between all items (0)
 * and the signed-in user's items (1). updateData starts a load for the current mode: mode 0 asks
 * the presenter for the default list, mode 1 needs the "myhandson" link that an earlier response
 * put into mLinks. The presenter answers through onHandsOnGearListUpdate, which keeps mPage and
 * mLinks, clears the shared list on page 1 and appends results. When the last item becomes
 * visible, loadDataMore requests mPage.next. The host activity must implement OnTabChangedListener
 * or attaching throws.
 */
package com.alritro.zbcool.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.presenter.HandsOnGearListPresenter;
import com.alritro.zbcool.util.PopWindowUtil;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.HandsOnGearListView;
import com.alritro.zbcool.view.OnTabChangedListener;
import com.alritro.zbcool.view.SpacesItemDecoration;
import com.alritro.zbcool.view.activity.HandsOnGearDetailActivity;
import com.alritro.zbcool.view.adapter.HandsOnGearRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HandsOnGearListFragment extends BaseFragment implements HandsOnGearListView {
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM = "param";

    private String mParam;

    /**
     * 0 selects all items, 1 the user's own; it is also the checked index shown in the dropdown.
     */
    private int mMode;

    /**
     * Filled by initHrefs with two entries in order: the plain host, then the host with the login
     * token.
     */
    private List<String> mHrefs = new ArrayList<>();
    private HandsOnGearListPresenter mHandsOnGearListPresenter;
    /**
     * The same list instance is handed to mRvAdapter, so it is cleared and appended in place
     * rather than replaced.
     */
    private List<HandsOnGear> mHandsOnGearList = new ArrayList<>();
    /**
     * Replaced by each response that carries links; mode 1 can only load once a link with rel
     * "myhandson" has arrived here.
     */
    private List<Link> mLinks = new ArrayList<>();

    SwipeRefreshLayout mSrl;
    private Page mPage;
    private HandsOnGearRecyclerViewAdapter mRvAdapter;
    private OnTabChangedListener mOnTabChangedListener;

    public HandsOnGearListFragment() {
    }

    /**
     * Only param1 is stored in the arguments; param2 is not kept.
     */
    public static HandsOnGearListFragment newInstance(String param1, String param2) {
        HandsOnGearListFragment fragment = new HandsOnGearListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The cast throws ClassCastException when the activity does not implement
            // OnTabChangedListener, so the fragment cannot attach to such an activity.
            mOnTabChangedListener = (OnTabChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener avoids holding the detached activity.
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

        // When the view is requested again, the cached view is returned and a leftover spinner is
        // stopped, without rebuilding views or fetching again.
        if (mView != null) {
            mSrl.setRefreshing(false);
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_hands_on_gear_list, container, false);
        mSrl = $(R.id.srl);
        mHandsOnGearRv = $(R.id.rv);
        initTitleBar();
        initHrefs();
        initSwipeRefreshLayout();
        initRecyclerView();
        // The presenter must exist before updateData runs on the next line, because updateData
        // calls into it.
        mHandsOnGearListPresenter = new HandsOnGearListPresenter(mActivity, this);
        updateData();
        return mView;
    }

    private void initTitleBar() {
        $(R.id.title_bar_title_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPopupWindow().showAsDropDown(v);
            }
        });
    }

    private void initHrefs() {
        String allHref = ZBCoolApi.getHost();
        // For example, a token t yields host + "?token=" + t.
        String myHref = ZBCoolApi.getHost() + "?token=" + SignAnt.getInstance(getActivity()).getToken();
        mHrefs.add(allHref);
        mHrefs.add(myHref);
    }

    private PopupWindow getPopupWindow() {
        String[] names = {"所有众测", "我的众测"};
        // mMode is passed so the dropdown opens with the active entry checked.
        return PopWindowUtil.getSingleChoicePopupWindow(mActivity, names, mMode, new PopWindowUtil.PopupWindowItemClickListener() {
            @Override
            public boolean onItemClick(View contentView, int index) {
                switch (index){
                    case 0:
                        mMode = 0;
                        break;
                    case 1:
                        MobclickAgent.onEvent(getActivity(), "handson_square_myhandson_click");
                        // When the user is not logged in the mode stays unchanged, nothing reloads
                        // and the click returns false.
                        if (SignAnt.isLoginAndShowDialog(mActivity)) {
                            mMode = 1;
                        }else {
                            return false;
                        }
                        break;
                }
                // Picking the entry that is already active still reloads, unlike the tab listener
                // below, which returns early.
                updateData();
                return true;
            }
        });
    }

    TabLayout tabLayout;
    private void initTabs() {
        tabLayout = $(R.id.tabLayout);
        String[] textForTabs = new String[]{
                "所有众测",
                "我的众测"
        };
        for (int i = 0; i < textForTabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(textForTabs[i]));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Selecting the tab that matches the current mode does nothing.
                if (mMode == position) {
                    return;
                }
                switch (position){
                    case 1:
                        MobclickAgent.onEvent(getActivity(), "handson_square_myhandson_click");
                        if (SignAnt.isLoginAndShowDialog(mActivity)) {
                            mMode = position;

                        }else {
                            // If mMode is 0, selecting tab 0 again fires onTabSelected with
                            // position 0, which matches mMode and returns early, so no reload
                            // follows.
                            tabLayout.getTabAt(0).select();
                            return;
                        }
                        break;
                    default:
                        mMode = position;
                        break;
                }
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

    private void initSwipeRefreshLayout() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the first page for the current mode.
                updateData();
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    PageRecyclerView mHandsOnGearRv;

    private void initRecyclerView() {
        int spacePX = Utils.dp2px(getActivity(), 8);
        mHandsOnGearRv.addItemDecoration(new SpacesItemDecoration(mHandsOnGearRv, spacePX));
        // Two columns per row; the decoration above adds the spacing between cells.
        mHandsOnGearRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        View.OnClickListener itemClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Each item view's tag is read back as the HandsOnGear to open.
                HandsOnGear handsOnGear = (HandsOnGear) view.getTag();
                navigateHandsOnGearDetail(handsOnGear);
            }
        };
        mHandsOnGearRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadDataMore();
            }
        });
        // The adapter receives mHandsOnGearList itself, so the adapter sees changes to that list
        // once it is notified.
        mRvAdapter = new HandsOnGearRecyclerViewAdapter(mActivity, mHandsOnGearList, itemClickListener );
        mHandsOnGearRv.setAdapter(mRvAdapter);
    }

    private void updateData() {
        switch (mMode) {
            case 0:
                // The spinner is switched on before the request; onHandsOnGearListUpdate switches
                // it off again.
                mSrl.setRefreshing(true);
                mHandsOnGearListPresenter.getHandsOnGearList();
                break;
            case 1:
                // The first link with rel "myhandson" is used; when none is present, no request is
                // made.
                for (Link link : mLinks) {
                    if (TextUtils.equals(link.rel, "myhandson")) {
                        mSrl.setRefreshing(true);
                        mHandsOnGearListPresenter.getHandsOnGearListFromNet(link.href);
                        return;
                    }
                }
                break;
        }
    }

    private void loadDataMore() {
        switch (mMode) {
            default:
                // mPage comes from the most recent response, so paging continues whatever the
                // mode.
                mHandsOnGearListPresenter.getHandsOnGearListFromNet(mPage.next);
                break;
        }
    }

    private void updateRecyclerView(Page page) {
        // stop paging once the last page has been reached
        if (page.page >= page.pages) {
            // For example, page 3 of 3 gives END, so no further loads; page 2 of 3 gives IDLE, so
            // reaching the last item loads the next page.
            mHandsOnGearRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mHandsOnGearRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }


    @Override
    public void onHandsOnGearListUpdate(List<HandsOnGear> handsOnGearList, Page page, List<Link> links) {
        mSrl.setRefreshing(false);
        if (page != null) {
            mPage = page;
            // Page 1 marks a fresh load after a refresh or mode switch, so earlier rows are
            // dropped; later pages are appended.
            if (mPage.page == 1) {
                mHandsOnGearList.clear();
            }
            updateRecyclerView (mPage);
        }
        if (links != null) {
            // A response without links keeps the previous ones, so the "myhandson" link stays
            // available.
            mLinks = links;
        }
        if (handsOnGearList != null) {
            mHandsOnGearList.addAll(handsOnGearList);
        }
    }

    @Override
    public void navigateHandsOnGearDetail(HandsOnGear handsOnGear) {
        Intent i = new Intent(getActivity(), HandsOnGearDetailActivity.class);
        // The gear object is passed as an extra under this key for the detail screen to read.
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", handsOnGear);
        startActivity(i);
    }
}
