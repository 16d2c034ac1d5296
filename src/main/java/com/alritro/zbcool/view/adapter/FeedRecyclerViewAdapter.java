/*
 * Shows Feed items in a RecyclerView by plugging FeedViewHolder into the shared
 * SimpleRecyclerViewAdapter.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.Feed;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.FeedViewHolder;

import java.util.List;

public class FeedRecyclerViewAdapter extends SimpleRecyclerViewAdapter<Feed> {
    public FeedRecyclerViewAdapter(Context context, List<Feed> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Every new row gets a FeedViewHolder with the adapter's context and shared click
        // listener; parent is ignored.
        return new FeedViewHolder(mContext, mOnClickListener);
    }
}
