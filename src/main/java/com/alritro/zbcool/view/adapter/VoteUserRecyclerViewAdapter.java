/*
 * Hands VoteUser beans to SimpleRecyclerViewAdapter for display, choosing only the holder; the
 * list and binding live in the base class.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.VoteUser;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.VoteUserViewHolder;

import java.util.List;

public class VoteUserRecyclerViewAdapter extends SimpleRecyclerViewAdapter<VoteUser> {
    public VoteUserRecyclerViewAdapter(Context context, List<VoteUser> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Each new holder is built from mContext and mOnClickListener; the parent view goes
        // unused.
        return new VoteUserViewHolder(mContext, mOnClickListener);
    }
}
