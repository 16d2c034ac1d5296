package com.alritro.zbcool.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of space px around and between the cells of a grid. The span count is read from the
 * RecyclerView's GridLayoutManager when offsets are asked for, since callers may set it later.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerView mRecyclerView;
    private final int mSpace;

    public SpacesItemDecoration(RecyclerView recyclerView, int space) {
        this.mRecyclerView = recyclerView;
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        outRect.left = mSpace - column * mSpace / spanCount;
        outRect.right = (column + 1) * mSpace / spanCount;
        outRect.top = position < spanCount ? mSpace : 0;
        outRect.bottom = mSpace;
    }
}
