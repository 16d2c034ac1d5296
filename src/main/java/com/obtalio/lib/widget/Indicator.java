/*
 * Page indicator view that draws mCount gray dots spread evenly across its width, plus one white
 * dot whose position follows a pager's scroll. The count comes from the count XML attribute or
 * from setCount. scroll(position, offset) moves the white dot's left edge and requests a redraw.
 * Each dot's diameter equals the view's measured height.
 */
package com.obtalio.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Indicator extends View
{
	private static final int DEFAULT_DIVIDER = 16;
	private static final int DEFAULT_FOREGROUND_RES = 0;
	private static final int DEFAULT_BACKGROUND_RES = 0;

	private Bitmap mBitmapForeground;
	private Paint mForegroundPaint;
	private Bitmap mBitmapBackground;
	private Paint mBackgroundPaint;
	private int mDivider = DEFAULT_DIVIDER;

	/**
	 * Number of dots. While it is 0, onDraw draws nothing, which also keeps the width divisions
	 * below from dividing by zero.
	 */
	private int mCount;
	/**
	 * Left edge of the foreground slot in pixels, set by scroll.
	 */
	private int mLeft;

	public Indicator(Context context)
	{
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public Indicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.Indicator, 0, 0);

		// Defaults to 0 when the attribute is absent, which leaves the view blank until setCount
		// is called.
		mCount = ta.getInteger(R.styleable.Indicator_count, 0);
		// 获取绘制资源
		int imgResFg = ta.getResourceId(
				R.styleable.Indicator_drawable_foreground,
				DEFAULT_FOREGROUND_RES);
		mBitmapForeground = BitmapFactory.decodeResource(context.getResources(),
				imgResFg);
		int imgResBg = ta.getResourceId(
				R.styleable.Indicator_drawable_background,
				DEFAULT_BACKGROUND_RES);
		mBitmapBackground = BitmapFactory.decodeResource(context.getResources(),
				imgResBg);

		ta.recycle();

		setUp();
	}

	private void setUp()
	{
		mForegroundPaint = new Paint();
		mForegroundPaint.setColor(Color.WHITE);
		mForegroundPaint.setAntiAlias(true);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.GRAY);
		mBackgroundPaint.setAntiAlias(true);


	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw runs only when there are dots to draw.
		if (mCount > 0) {
			drawBackground(canvas);
			drawForeground(canvas);
			super.onDraw(canvas);
		}
	}

	private void drawBackground(Canvas canvas) {
		// Each dot gets a slot of width / count pixels, rounded down by integer division: with
		// width 300 and count 3, w = 100.
		int w = getMeasuredWidth() / mCount;
		for (int i = 0; i < mCount; i++) {
			// Each dot starts half a slot into its slot and is height pixels square. With w = 100
			// and height 20, dot 1 spans 150 to 170.
			RectF oval = new RectF(i * w + w / 2, 0, i * w + w / 2 + getMeasuredHeight(), getMeasuredHeight()); // 设置个新的长方形
			canvas.drawOval(oval, mBackgroundPaint);
		}
	}

	private void drawForeground(Canvas canvas) {
		int w = getMeasuredWidth() / mCount;
		// Uses the same half-slot inset as the background, so when mLeft = i * w the white dot
		// covers dot i exactly.
		RectF oval = new RectF(mLeft + w / 2, 0, mLeft + w / 2 + getMeasuredHeight(), getMeasuredHeight()); // 设置个新的长方形
		canvas.drawOval(oval, mForegroundPaint);
	}

	public void scroll(int position, float offset) {

		// Position plus fractional offset, scaled to pixels. With width 300, count 3 and scroll(1,
		// 0.5): 1.5 * 300 / 3 = 150, so the dot is drawn from 200, halfway between dot 1 (150) and
		// dot 2 (250).
		mLeft = (int)((position + offset) * getMeasuredWidth() / mCount);

		invalidate();
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Does not request a redraw itself; the new count shows on the next draw.
		this.mCount = count;
	}
}
