/*
 * Shows HandsOnReview beans in a RecyclerView, leaving list handling and binding to
 * SimpleRecyclerViewAdapter and choosing only the row holder.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.HandsOnReview;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.HandsOnReviewViewHolder;

import java.util.List;

public class HandsOnReviewRecyclerViewAdapter extends SimpleRecyclerViewAdapter<HandsOnReview> {
    public HandsOnReviewRecyclerViewAdapter(Context context, List<HandsOnReview> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // The parent argument is not passed on; each new holder is built from mContext and the
        // single listener set at construction.
        return new HandsOnReviewViewHolder(mContext, mOnClickListener);
    }
}
