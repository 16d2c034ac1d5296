/*
 * Fits HandsOnReviewComment beans into SimpleRecyclerViewAdapter, which keeps the list and binds
 * each row; this class only decides which holder type the rows use.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.HandsOnReviewCommentViewHolder;

import java.util.List;

public class HandsOnReviewCommentRecyclerViewAdapter extends SimpleRecyclerViewAdapter<HandsOnReviewComment> {
    public HandsOnReviewCommentRecyclerViewAdapter(Context context, List<HandsOnReviewComment> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Runs once for each holder RecyclerView creates; the parent is unused, and the context
        // and listener come from the constructor, so all rows share one listener.
        return new HandsOnReviewCommentViewHolder(mContext, mOnClickListener);
    }
}
