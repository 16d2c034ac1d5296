package com.obtalio.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Corner ribbon: a band across the top-left corner at 45 degrees with the text along it. Text size
 * and color come from the usual TextView attributes.
 */
public class RotateTagTextView extends TextView
{
	private Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public RotateTagTextView(Context context)
	{
		this(context, null);
	}

	public RotateTagTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTagText(String text) {
		setText(text);
	}

	public void setTagBackgroundColor(int color) {
		mBackgroundPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The band lies between the diagonals at 30% and 70% of the side.
		float side = Math.min(getWidth(), getHeight());
		mPath.reset();
		mPath.moveTo(0, side * 0.3f);
		mPath.lineTo(side * 0.3f, 0);
		mPath.lineTo(side * 0.7f, 0);
		mPath.lineTo(0, side * 0.7f);
		mPath.close();
		canvas.drawPath(mPath, mBackgroundPaint);

		Paint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		float c = side / 4;
		canvas.save();
		canvas.rotate(-45, c, c);
		canvas.drawText(getText().toString(), c, c - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		canvas.restore();
	}
}
