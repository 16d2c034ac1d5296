/*
 * Shows a message from another user as an avatar plus content text. This row has no time view, and
 * it sets neither a tag nor a listener, so binding only loads the avatar and sets the text.
 */
package com.alritro.zbcool.view.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.Message;

public class MessageFromOtherViewHolder extends BaseViewHolder {
    public ImageView avatarIv;
    public TextView contentTv;

    public MessageFromOtherViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_from_other, parent, false));
        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);

    }

    @Override
    public void bindData(IBean model) {
        Message message = (Message) model;

        // The avatar URL is used as given, without the size suffix that the user-list and comment
        // rows append.
        Birdman.load(new BmRequest(message.user_avatar, avatarIv));

        contentTv.setText(message.content);
    }
}
