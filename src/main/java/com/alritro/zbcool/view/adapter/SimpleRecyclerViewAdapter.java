/*
 * Base for the single-type list adapters: a subclass only supplies newViewHolder, and this class
 * stores the context, list and listener, asks for a holder whenever RecyclerView needs one and
 * hands each row's bean to that holder's bindData.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;

import java.util.List;

/**
 * One holder type, no header or footer: row i shows mDataList.get(i). The caller's list is kept,
 * not copied; notify after changing it.
 */
public abstract class SimpleRecyclerViewAdapter<T extends IBean> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context mContext;
    protected List<T> mDataList;
    protected View.OnClickListener mOnClickListener;

    public SimpleRecyclerViewAdapter(Context context, List<T> dataList, View.OnClickListener onClickListener){
        this.mContext = context;
        this.mDataList = dataList;
        this.mOnClickListener = onClickListener;
    }

    /**
     * The constructor has set mContext and mOnClickListener before RecyclerView can call this, so
     * subclasses can pass them to the holder.
     */
    protected abstract BaseViewHolder newViewHolder(ViewGroup parent);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because getItemViewType is not overridden, so every row uses one
        // holder type.
        return newViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so it always indexes inside mDataList as
        // long as the list is unchanged since the last notify.
        holder.bindData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly; an empty list gives
        // zero rows.
        return mDataList.size();
    }
}
