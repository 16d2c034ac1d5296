/*
 * Lists plain strings in ImageTagTextViewHolder rows, each built from the parent and the shared
 * click listener. Each position binds the string at the same index, with no header or footer.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.view.viewholder.ImageTagTextViewHolder;

import java.util.List;

public class TextRecyclerViewAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    /**
     * Stored by reference, so getItemCount always reflects the current list, and callers must
     * notify the adapter after changing it.
     */
    private List<String> mDataList;
    private View.OnClickListener mOnClickListener;

    public TextRecyclerViewAdapter(Context context, List<String> dataList, View.OnClickListener onClickListener){
        this.mContext = context;
        this.mDataList = dataList;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, since one holder class covers all rows.
        return new ImageTagTextViewHolder(parent, mOnClickListener);
    }

    /**
     * Safe to cast only because every holder created above is an ImageTagTextViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageTagTextViewHolder) holder).bindData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

}
