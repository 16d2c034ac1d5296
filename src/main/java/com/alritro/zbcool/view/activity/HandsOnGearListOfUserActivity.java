/*
 * Shows a paged two-column grid of hands-on items loaded from the href passed in the intent.
 * HandsOnGearListPresenter fetches each page and returns it through onHandsOnGearListUpdate.
 * There, page 1 replaces the list and later pages are appended. Scrolling to the last item
 * requests the page named by the previous response's next field. Pull-to-refresh repeats the first
 * request, and tapping an item opens HandsOnGearDetailActivity with that item.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.presenter.HandsOnGearListPresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.HandsOnGearListView;
import com.alritro.zbcool.view.adapter.HandsOnGearRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HandsOnGearListOfUserActivity extends BaseActivity implements HandsOnGearListView {
    private HandsOnGearListPresenter mHandsOnGearListPresenter;

    private String mHref;
    /**
     * Null until the first response arrives; updateDataMore reads its next field, so it relies on
     * a page having loaded first.
     */
    private Page mPage;
    /**
     * The same instance is handed to the adapter, so it is cleared and filled in place rather than
     * reassigned.
     */
    private List<HandsOnGear> mHandsOnGearList = new ArrayList<HandsOnGear>();
    private List<Link> mLinks = new ArrayList<Link>();

    private HandsOnGearRecyclerViewAdapter mRvAdapter;

    SwipeRefreshLayout mSrl;
    PageRecyclerView mHandsOnGearRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandsOnGearListPresenter = new HandsOnGearListPresenter(mActivity, this);
        initData();
        initView();
        // Shows the spinner for the first load; onHandsOnGearListUpdate hides it, or updateData
        // when there is nothing to load.
        mSrl.setRefreshing(true);
        updateData();
    }

    private void initData(){
        mHref = getIntent().getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF");
    }

    private void initView() {
        setContentView(R.layout.activity_hands_on_gear_list_of_user);

        initTitleBar();
        initSwipeRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        TextView tvTitle = $(R.id.title_bar_title_tv);
        tvTitle.setText("我的众测");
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
        mSrl.setColorSchemeResources(R.color.style_color_primary,
                R.color.style_color_primary_dark);
    }

    private void initRecyclerView() {
        mHandsOnGearRv = $(R.id.rv);
        mHandsOnGearRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 8 dp on the left, top and right and none at the bottom; the top
                // gap of the next row separates the rows.
                int space = Utils.dp2px(getActivity(), 8.0F);
                rect.left = space;
                rect.top = space;
                rect.right = space;
            }
        });
        mHandsOnGearRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        View.OnClickListener itemClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Relies on the clicked view's tag holding its HandsOnGear; any other tag object
                // fails the cast.
                HandsOnGear handsOnGear = (HandsOnGear)v.getTag();
                navigateHandsOnGearDetail(handsOnGear);
            }
        };
        mHandsOnGearRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                updateDataMore();
            }
        });
        mRvAdapter = new HandsOnGearRecyclerViewAdapter(mActivity, mHandsOnGearList, itemClickListener);
        mHandsOnGearRv.setAdapter(mRvAdapter);
    }

    private void updateData(){
        // No request is made when the intent carried no href, so the spinner stops here.
        if(!TextUtils.isEmpty(mHref)){
            mHandsOnGearListPresenter.getHandsOnGearListFromNet(mHref);
        } else {
            mSrl.setRefreshing(false);
        }
    }

    private void updateDataMore() {
        // Requests the address of the following page, as given by the last response.
        mHandsOnGearListPresenter.getHandsOnGearListFromNet(mPage.next);
    }

    private void updateRecyclerView(Page page){
        // For example, page 3 of 3 sets END and page 1 of 3 sets IDLE; a response with 0 of 0
        // pages also sets END.
        if(page.page >= page.pages){
            mHandsOnGearRv.loadingStatus = PageRecyclerView.State.END;
        } else {
            mHandsOnGearRv.loadingStatus = PageRecyclerView.State.IDLE;
        }
        mRvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHandsOnGearListUpdate(List<HandsOnGear> handsOnGearList, Page page, List<Link> links) {
        mPage = page;
        mLinks = links;
        // A first page means a fresh load or a pull-to-refresh, so earlier items are dropped
        // rather than duplicated.
        if (mPage.page == 1) {
            mHandsOnGearList.clear();
        }
        mHandsOnGearList.addAll(handsOnGearList);
        updateRecyclerView(mPage);
        // Stops the spinner started in onCreate or by a pull gesture.
        mSrl.setRefreshing(false);
    }

    @Override
    public void navigateHandsOnGearDetail(HandsOnGear handsOnGear) {
        Intent i = new Intent(getActivity(), HandsOnGearDetailActivity.class);
        // HandsOnGearDetailActivity reads the item back from this DETAIL extra in its initData.
        i.putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", handsOnGear);
        startActivity(i);
    }
}
