/*
 * Shows a message list with two row layouts chosen per item. getItemViewType reads each Message's
 * msg_from, and onCreateViewHolder builds a MessageFromMeViewHolder or a
 * MessageFromOtherViewHolder to match. There is no header, so position equals list index in every
 * method. Binding is the same for both types; only the holder class differs.
 */
package com.alritro.zbcool.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.bean.Message;
import com.alritro.zbcool.view.viewholder.BaseViewHolder;
import com.alritro.zbcool.view.viewholder.MessageFromMeViewHolder;
import com.alritro.zbcool.view.viewholder.MessageFromOtherViewHolder;

import java.util.List;

public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int ITEM_TYPE_ITEM_FROM_ME = 0;
    public static final int ITEM_TYPE_ITEM_FROM_OTHER = 1;
    public static final int ITEM_TYPE_HEADER = 2;
    public static final int ITEM_TYPE_FOOTER = 3;


    private final Context mContext;
    private List<Message> mDataList;
    private View.OnClickListener mOnClickListener;

    public MessageRecyclerViewAdapter(Context context, List<Message> dataList, View.OnClickListener onClickListener){
        this.mContext = context;
        this.mDataList = dataList;
        this.mOnClickListener = onClickListener;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Only the two message types are handled, and getItemViewType never returns any other
        // value.
        switch (viewType){
            case ITEM_TYPE_ITEM_FROM_ME:
                baseViewHolder = new MessageFromMeViewHolder(parent, mOnClickListener);
                break;
            case ITEM_TYPE_ITEM_FROM_OTHER:
                baseViewHolder = new MessageFromOtherViewHolder(parent, mOnClickListener);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Both branches bind the same way, because the layout difference was fixed when the holder
        // was created for this type.
        switch (viewType){
            case ITEM_TYPE_ITEM_FROM_ME:
                holder.bindData(mDataList.get(position));
                break;
            case ITEM_TYPE_ITEM_FROM_OTHER:
                holder.bindData(mDataList.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, with no header or footer rows added.
        return mDataList.size();
    }

    /**
     * TextUtils.equals treats null and a non-null string as unequal, so a null msg_from matches
     * neither literal and reaches the last branch. The comparison is case sensitive: "other" gives
     * 1, "me" gives 0, and "OTHER" gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Unknown senders are shown as own messages
        return TextUtils.equals(mDataList.get(position).msg_from, "me") ? ITEM_TYPE_ITEM_FROM_ME : TextUtils.equals(mDataList.get(position).msg_from,"other") ? ITEM_TYPE_ITEM_FROM_OTHER : ITEM_TYPE_ITEM_FROM_ME;
    }
}
