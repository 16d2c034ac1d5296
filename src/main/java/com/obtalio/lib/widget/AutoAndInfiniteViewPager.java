/*
 * Shows a wrapped adapter that repeats the real pages LAPS times and starts in the middle copy, so
 * paging either way rarely reaches an end. Positions go through realPosition, the index modulo the
 * real count, both when pages are made and when listener callbacks are passed on. startLoop posts
 * mNextRunnable every INTERVAL ms to advance one page, jumping back to the middle without
 * animation when the copies run out. Touches pause the loop and restart it on release if it was
 * on.
 */
package com.obtalio.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that pages on its own every few seconds and wraps around. The adapter is shown through
 * a wrapper with LAPS copies of its pages; listeners get real indexes 0..count-1.
 */
public class AutoAndInfiniteViewPager extends ViewPager
{
	/**
	 * With 5 real pages the wrapper has 500, and the start page is 250.
	 */
	private static final int LAPS = 100;
	/**
	 * Milliseconds between automatic page changes.
	 */
	private static final long INTERVAL = 4000;

	private PagerAdapter mAdapter;
	private PagerAdapter mLoopAdapter;
	/**
	 * Remembers whether startLoop was last called, so a finished touch only restarts the loop if
	 * it had been running.
	 */
	private boolean mLooping;

	/**
	 * Keeps reposting itself even when there is only one page or no adapter, so paging starts by
	 * itself once more pages appear.
	 */
	private final Runnable mNextRunnable = new Runnable() {
		@Override
		public void run() {
			if (mLoopAdapter != null && mLoopAdapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				// With 3 real pages the wrapper has 300; from 299 the next index would be 300, so
				// it jumps to 150, whose real page 0 follows 2.
				if (next >= mLoopAdapter.getCount()) {
					setCurrentItem(middle(), false);
				} else {
					setCurrentItem(next, true);
				}
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoAndInfiniteViewPager(Context context)
	{
		super(context);
	}

	public AutoAndInfiniteViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Zero with no adapter, which the helpers below rely on to avoid a modulo by zero.
	 */
	private int realCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int realPosition(int position) {
		int count = realCount();
		// With no pages the position passes through unchanged, since it cannot be reduced.
		return count == 0 ? position : position % count;
	}

	private int middle() {
		int count = realCount();
		// A multiple of the real count, so the start page maps to real page 0; with one or no page
		// the wrapper has no copies and starts at 0.
		return count > 1 ? count * (LAPS / 2) : 0;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		mLoopAdapter = adapter == null ? null : new PagerAdapter() {
			@Override
			public int getCount() {
				int count = realCount();
				// One page is not repeated, so a lone slide cannot be swiped past itself.
				return count > 1 ? count * LAPS : count;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return mAdapter.instantiateItem(container, realPosition(position));
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				mAdapter.destroyItem(container, realPosition(position), object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return mAdapter.isViewFromObject(view, object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Forces every page to be rebuilt on a change, since a repeated index can now
				// stand for a different real page.
				return POSITION_NONE;
			}
		};
		if (adapter != null) {
			// Forwards changes in the real adapter to the wrapper, so its count and pages follow
			// the data.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mLoopAdapter.notifyDataSetChanged();
				}
			});
		}
		super.setAdapter(mLoopAdapter);
		// Starts on the first real page in the middle copy, leaving room to swipe backwards.
		setCurrentItem(middle(), false);
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Listeners see the real index, e.g. wrapper page 251 of 5 real pages is reported
				// as 1.
				listener.onPageSelected(realPosition(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public void notifyDataSetChanged() {
		if (mLoopAdapter != null) {
			mLoopAdapter.notifyDataSetChanged();
			// The count may have changed, so the position is reset to the middle copy's first
			// page.
			setCurrentItem(middle(), false);
		}
	}

	public void startLoop() {
		mLooping = true;
		// Clears any pending post first, so repeated calls never queue two runnables at once.
		removeCallbacks(mNextRunnable);
		postDelayed(mNextRunnable, INTERVAL);
	}

	public void stopLoop() {
		mLooping = false;
		removeCallbacks(mNextRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hold the loop while a finger is down.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only the pending post is removed; mLooping stays set so the release can restart the
			// timer.
			removeCallbacks(mNextRunnable);
		} else if (mLooping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			startLoop();
		}
		return super.dispatchTouchEvent(ev);
	}
}
