/*
 * Lists Conversation items through SimpleRecyclerViewAdapter. Its only addition is choosing
 * ConversationViewHolder for new rows.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.Conversation;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.ConversationViewHolder;

import java.util.List;

public class ConversationRecyclerViewAdapter extends SimpleRecyclerViewAdapter<Conversation> {
    public ConversationRecyclerViewAdapter(Context context, List<Conversation> dataList, View.OnClickListener onClickListener){
        super(context, dataList, onClickListener);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent) {
        // Each holder gets the adapter's context and the one click listener given to the
        // constructor. The parent argument is not used.
        return new ConversationViewHolder(mContext, mOnClickListener);
    }
}
