/*
 * Shows a message sent by the current user as its content plus a creation time. The time comes
 * from passing created_at to TimeUtils.getUpdateTimeFromISO8601.
 */
package com.alritro.zbcool.view.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.Message;

public class MessageFromMeViewHolder extends BaseViewHolder {
    public TextView contentTv;
    public TextView timeTv;

    public MessageFromMeViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        // Inflated against parent without attaching, so the root's layout attributes apply and
        // RecyclerView adds the view.
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_from_me, parent, false));
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        timeTv = (TextView) itemView.findViewById(R.id.time_create_tv);

    }

    @Override
    public void bindData(IBean model) {
        Message message = (Message) model;

        contentTv.setText(message.content);

        // Whatever string TimeUtils returns is shown unchanged; this row sets no tag.
        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(message.created_at));
    }
}
