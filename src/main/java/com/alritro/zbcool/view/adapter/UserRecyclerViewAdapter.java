/*
 * Lists User beans through SimpleRecyclerViewAdapter with UserViewHolder rows; the base class
 * keeps the list and binds each row.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.UserViewHolder;

import java.util.List;

public class UserRecyclerViewAdapter extends SimpleRecyclerViewAdapter<User> {
    public UserRecyclerViewAdapter(Context context, List<User> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // The parent is not used; each holder receives the adapter's context and its shared click
        // listener.
        return new UserViewHolder(mContext, mOnClickListener);
    }
}
