/*
 * Shows GearCategory items in a list through SimpleRecyclerViewAdapter, creating
 * GearCategoryViewHolder rows.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.GearCategory;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.GearCategoryViewHolder;

import java.util.List;

public class GearCategoryRecyclerViewAdapter extends SimpleRecyclerViewAdapter<GearCategory> {
    public GearCategoryRecyclerViewAdapter(Context context, List<GearCategory> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Built with the stored context and the single click listener passed at construction. The
        // parent ViewGroup plays no part.
        return new GearCategoryViewHolder(mContext, mOnClickListener);
    }
}
