/*
 * Stops the refresh gesture from taking drags that are more sideways than vertical. Each gesture's
 * start point is saved on ACTION_DOWN; once a move has gone past the touch slop sideways and
 * further sideways than up or down, the gesture is marked horizontal and not intercepted for the
 * rest of it.
 */
package com.obtalio.lib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mostly-horizontal drags to its children (the slideshow pager).
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout
{
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mHorizontalDrag;

	public CustomSwipeToRefresh(Context context)
	{
		this(context, null);
	}

	public CustomSwipeToRefresh(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The system's minimum distance before a move counts as a drag, scaled for the screen
		// density.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// Each new gesture starts undecided, so a past sideways drag does not block a
				// later vertical pull.
				mHorizontalDrag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				// Once marked horizontal the flag holds until the next ACTION_DOWN, so a drag that
				// later turns vertical still stays with the child; e.g. with a slop of 16, moving
				// 20 sideways and 5 down counts as horizontal.
				if (mHorizontalDrag || (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))) {
					mHorizontalDrag = true;
					// Not intercepting leaves the event to the child view.
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
