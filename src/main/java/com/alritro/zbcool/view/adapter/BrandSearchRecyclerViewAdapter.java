/*
 * Shows SearchResult rows with one holder type, an ImageTagSearchGearViewHolder built from the
 * parent and the shared click listener. Adapter position maps straight to list index, with no
 * header row.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.SearchResult;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.ImageTagSearchGearViewHolder;

import java.util.List;

public class BrandSearchRecyclerViewAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    /**
     * The list is kept by reference, so getItemCount reads its live size, and callers that change
     * it must notify the adapter.
     */
    private List<SearchResult> mDataList;
    private View.OnClickListener mOnClickListener;

    public BrandSearchRecyclerViewAdapter(Context context, List<SearchResult> dataList, View.OnClickListener onClickListener){
        this.mContext = context;
        this.mDataList = dataList;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same holder class.
        return new ImageTagSearchGearViewHolder(parent, mOnClickListener);
    }

    /**
     * The cast needs each holder made above to be a BaseViewHolder, and position 0 binds
     * mDataList.get(0).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

}
