/*
 * Connects NewsComment beans to SimpleRecyclerViewAdapter, which keeps the list and binds rows;
 * this class only picks the holder for each row.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.NewsComment;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.NewsCommentViewHolder;

import java.util.List;

public class NewsCommentRecyclerViewAdapter extends SimpleRecyclerViewAdapter<NewsComment> {
    public NewsCommentRecyclerViewAdapter(Context context, List<NewsComment> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Ignores the parent; each holder is made from the stored context and the click listener
        // passed in at construction.
        return new NewsCommentViewHolder(mContext, mOnClickListener);
    }
}
