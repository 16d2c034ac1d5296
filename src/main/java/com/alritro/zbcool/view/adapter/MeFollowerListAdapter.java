/*
 * Lists User beans through SimpleRecyclerViewAdapter with MeFollowerListViewHolder rows; the base
 * class stores the list and binds each row.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.MeFollowerListViewHolder;

import java.util.List;

public class MeFollowerListAdapter extends SimpleRecyclerViewAdapter<User> {
    /**
     * Takes the list before the context, the reverse of the base constructor, and swaps them back
     * when calling super.
     */
    public MeFollowerListAdapter(List<User> dataList, Context context, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        return new MeFollowerListViewHolder(mContext, mOnClickListener);
    }
}
