/*
 * Shows a three-column grid of tagged images fetched page by page from an address passed in the
 * intent, with its title taken from the intent too. Pull-to-refresh and the first load both
 * request mHref, while reaching the last item requests the next page recorded in mPage. Each
 * result arrives in onFeedTagsListUpdate, which resets the adapter on page 1, appends the items
 * and sets whether more pages may load. Tapping an image opens the feed detail screen with that
 * item's address.
 */
package com.alritro.zbcool.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.obtalio.lib.widget.pageview.OnLastItemVisibleListener;
import com.obtalio.lib.widget.pageview.PageRecyclerView;
import com.alritro.machao.common.util.Utils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.FeedImageTag;
import com.alritro.zbcool.bean.Page;
import com.alritro.zbcool.model.FeedTagsModel;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FeedTagsActivity extends BaseActivity implements FeedTagsModel.FeedTagListUpdateListener {
	private static final int COLUMN = 3;
	private static final int SPACE_DP = 8;
	public static final String EXTRA_HREF = "zbcool.intent.extra.HREF";
	public static final String EXTRA_TAG_NAME = "zbcool.intent.extra.TAG_NAME";
	private static final String DEFAULT_TITLE = "标签聚合";

	PageRecyclerView mRv;
	SwipeRefreshLayout mSrl;

	private FeedTagsAdapter mRvAdapter;
	private String mHref;
	private String mTitle;
	private Page mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must run first, because initTitleBar reads mTitle.
		initData();
		initView();
		updateView();
		// Shows the spinner for the first load; onFeedTagsListUpdate turns it off.
		mSrl.setRefreshing(true);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setContentView(R.layout.activity_list);
		initTitleBar();
		initSwipeRefreshLayout();
		initRecyclerView();
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		((TextView) $(R.id.title_bar_title_tv)).setText(TextUtils.isEmpty(mTitle)?DEFAULT_TITLE:mTitle);
		$(R.id.title_bar_left_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * 初始化下拉更新视图
	 */
	private void initSwipeRefreshLayout() {
		mSrl = $(R.id.srl);
		mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updateView();
			}
		});
		mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
	}

	/**
	 * 初始化列表视图
	 */
	private void initRecyclerView() {
		mRv = $(R.id.rv);
		mRv.setLayoutManager(new GridLayoutManager(mActivity, COLUMN));
		// The spacing is given in dp and converted to pixels for the item decoration.
		int spacePX = Utils.dp2px(getActivity(), SPACE_DP);
		mRv.addItemDecoration(new SpacesItemDecoration(mRv, spacePX));
		mRv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Requests the next page using the address from the most recently loaded page.
				FeedTagsModel.getFeedTags(mPage.next, FeedTagsActivity.this);
			}
		});
		mRvAdapter = new FeedTagsAdapter();
		mRv.setAdapter(mRvAdapter);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mHref = getIntent().getStringExtra(EXTRA_HREF);
		mTitle = getIntent().getStringExtra(EXTRA_TAG_NAME);
		Log.e("", "title="+mTitle+",mHref=" + mHref);
	}

	/**
	 * 更新视图
	 */
	private void updateView() {
		FeedTagsModel.getFeedTags(mHref, this);
	}

	/**
	 * 更新列表视图
	 * @param page 分页
	 */
	private void updateRecyclerView(Page page) {
		// Page 3 of 3 sets END, which stops further paging. Page 2 of 3 sets IDLE, so the next
		// scroll to the end loads page 3.
		if (page.page >= page.pages) {
			mRv.loadingStatus = PageRecyclerView.State.END;
		} else {
			mRv.loadingStatus = PageRecyclerView.State.IDLE;
		}
		mRvAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFeedTagsListUpdate(List<FeedImageTag> feedImageTags, Page page) {
		mPage = page;
		// Page 1 means a fresh load, from the first open or a refresh, so old items are dropped;
		// later pages are appended.
		if (mPage.page == 1) {
			mRvAdapter.clear();
		}
		mRvAdapter.addAll(feedImageTags);
		updateRecyclerView(mPage);
		mSrl.setRefreshing(false);
	}

	public void navigateToFeedDetail(String href) {
		Intent i = new Intent(mActivity, FeedDetailActivity.class);
		i.putExtra(EXTRA_HREF, href);
		startActivity(i);
	}

	private class FeedTagsAdapter extends RecyclerView.Adapter<FeedTagsAdapter.ViewHolder> {

		List<FeedImageTag> data = new ArrayList<>();

		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position was stored as the item view's tag in onBindViewHolder.
				int position = (Integer) v.getTag();
				navigateToFeedDetail(data.get(position).weibo_href);
			}
		};


		public void addAll(List<FeedImageTag> data) {
			this.data.addAll(data);
		}

		public void clear() {
			data.clear();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(parent.getContext(), clickListener);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Birdman.load(new BmRequest(data.get(position).photo_src, holder.imageView));
			// The tag is refreshed on every bind, so a recycled view always reports its current
			// position.
			holder.itemView.setTag(position);
		}

		@Override
		public int getItemCount() {
			return data == null ? 0 : data.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ImageView imageView;

			public ViewHolder(Context context, View.OnClickListener clickListener) {
				// Inflates without a parent, so the item's root layout params from XML are not
				// applied.
				super(LayoutInflater.from(context).inflate(R.layout.item_simple_image, null));
				imageView = (ImageView) itemView.findViewById(R.id.image);
				itemView.setOnClickListener(clickListener);
			}
		}
	}
}
