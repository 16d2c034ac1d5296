package com.obtalio.lib.widget.pageview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page once the last item shows on a user scroll. The caller
 * sets loadingStatus back to IDLE or END when the page arrives.
 */
public class PageRecyclerView extends RecyclerView
{
	public enum State { IDLE, LOADING, END }

	public State loadingStatus = State.IDLE;

	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public PageRecyclerView(Context context)
	{
		this(context, null);
	}

	public PageRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PageRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// (0, 0) comes from layout passes, not from the user.
				if ((dx != 0 || dy != 0) && loadingStatus == State.IDLE
						&& mOnLastItemVisibleListener != null && isLastItemVisible()) {
					loadingStatus = State.LOADING;
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener)
	{
		mOnLastItemVisibleListener = listener;
	}

	private boolean isLastItemVisible() {
		LayoutManager lm = getLayoutManager();
		int count = lm == null ? 0 : lm.getItemCount();
		if (count == 0) {
			return false;
		}
		int last = NO_POSITION;
		if (lm instanceof LinearLayoutManager) {
			// Adapter order, also with reverseLayout; covers GridLayoutManager.
			last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		} else if (lm instanceof StaggeredGridLayoutManager) {
			for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
				last = Math.max(last, p);
			}
		}
		return last >= count - 1;
	}
}
