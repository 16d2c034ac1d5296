/*
 * Draws a divider line at the bottom edge of every visible RecyclerView child, across the list's
 * padded width.
 */
package com.alritro.zbcool.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line under each row of a vertical list, from paddingLeft to width - paddingRight.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One Paint is reused on every draw, so drawing allocates nothing per frame.
     */
    private final Paint mPaint = new Paint();
    private final int mHeight;

    public SimpleDividerItemDecoration(Resources resources) {
        mPaint.setColor(0xFFE0E0E0);
        // Half a dp, truncated, with a minimum of one pixel: density 1 gives 0, raised to 1 px;
        // density 3 gives 1 px; density 4 gives 2 px.
        mHeight = Math.max(1, (int) (resources.getDisplayMetrics().density * 0.5F));
    }

    /**
     * Drawn after the children, so the line sits on top of them. No item offsets are set, so the
     * line overlaps the space below each row instead of pushing the rows apart.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bottom margin and the current translationY are included, so the line follows a
            // row while it animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
