/*
 * Gives SimpleRecyclerViewAdapter the holder for Notification rows; the list, binding and row
 * count are handled by the base class.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.Notification;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.NotificationViewHolder;

import java.util.List;

public class NotificationRecyclerViewAdapter extends SimpleRecyclerViewAdapter<Notification> {
    public NotificationRecyclerViewAdapter(Context context, List<Notification> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Unlike the other adapters here, this passes the RecyclerView parent rather than mContext
        // to the holder, together with the shared listener.
        return new NotificationViewHolder(parent, mOnClickListener);
    }
}
