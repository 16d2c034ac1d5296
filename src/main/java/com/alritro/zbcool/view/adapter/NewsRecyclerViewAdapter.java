/*
 * Shows news items below one header row. Position 0 returns the holder given to
 * setHeaderViewHolder, and each position p after it binds news entry p - 1 into a NewsViewHolder
 * built from the context and the click listener. getItemCount, getItemViewType and
 * onBindViewHolder all assume exactly one leading row. setHeaderViewHolder must be called before
 * the header row is first created.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.News;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.NewsViewHolder;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder>{
    public static final int ITEM_TYPE_ITEM = 0;
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_FOOTER = 2;

    /**
     * onCreateViewHolder hands back this same object for the header each time it is asked.
     */
    private BaseViewHolder mHeaderViewHolder;


    private final Context mContext;
    private List<News> mDataList;
    private View.OnClickListener mOnClickListener;

    public NewsRecyclerViewAdapter(Context context, List<News> newsList, View.OnClickListener onClickListener){
        this.mContext = context;
        this.mDataList = newsList;
        this.mOnClickListener = onClickListener;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        switch (viewType){
            case ITEM_TYPE_ITEM:
                baseViewHolder = new NewsViewHolder(mContext, mOnClickListener);
                break;
            case ITEM_TYPE_HEADER:
                baseViewHolder = mHeaderViewHolder;
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Header rows are not bound, so they keep whatever the supplied holder already shows.
        switch (viewType){
            case ITEM_TYPE_ITEM:
                // Offset by one for the header row
                holder.bindData(mDataList.get(position - 1));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header as well, so an empty list gives 1 and four news items give 5.
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 3 is an item and binds mDataList.get(2).
        return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_ITEM;
    }

    public void setHeaderViewHolder(BaseViewHolder headerViewHolder) {
        this.mHeaderViewHolder = headerViewHolder;
    }

}
