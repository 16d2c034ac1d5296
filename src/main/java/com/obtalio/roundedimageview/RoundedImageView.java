package com.obtalio.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle or a rounded rect, with a border. Clipping happens at draw time, so
 * any drawable works (also the ones an image loader sets).
 */
public class RoundedImageView extends ImageView {

    // Values of the "shape" enum in attrs.xml.
    private static final int SHAPE_ROUND = 0;
    private static final int SHAPE_CIRCLE = 1;

    private int mShape = SHAPE_CIRCLE;
    private float mBorderWidth;
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mClipPath = new Path();
    private RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        mBorderWidth = ta.getDimension(R.styleable.RoundedImageView_border_width, 0);
        mBorderPaint.setColor(ta.getColor(R.styleable.RoundedImageView_border_color, Color.WHITE));
        mShape = ta.getInt(R.styleable.RoundedImageView_shape, SHAPE_CIRCLE);
        ta.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is stroked on the edge of the clip, half a stroke inside the view.
        float half = mBorderWidth / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = mShape == SHAPE_CIRCLE
                ? Math.min(mRect.width(), mRect.height()) / 2
                : Math.min(mRect.width(), mRect.height()) / 8;
        if (mShape == SHAPE_CIRCLE) {
            mRect.set(mRect.centerX() - radius, mRect.centerY() - radius, mRect.centerX() + radius, mRect.centerY() + radius);
        }
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            canvas.drawPath(mClipPath, mBorderPaint);
        }
    }
}
