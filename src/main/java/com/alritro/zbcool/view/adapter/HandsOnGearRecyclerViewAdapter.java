/*
 * Supplies SimpleRecyclerViewAdapter with the row holder for HandsOnGear beans; keeping the list,
 * binding each row and counting rows all happen in the base class.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.HandsOnGearViewHolder;

import java.util.List;

public class HandsOnGearRecyclerViewAdapter extends SimpleRecyclerViewAdapter<HandsOnGear> {
    public HandsOnGearRecyclerViewAdapter(Context context, List<HandsOnGear> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // The parent view is ignored; every holder gets the adapter's context and the one click
        // listener given to the constructor.
        return new HandsOnGearViewHolder(mContext, mOnClickListener);
    }
}
