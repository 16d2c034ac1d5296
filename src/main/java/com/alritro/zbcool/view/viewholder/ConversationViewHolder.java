/*
 * Binds a Conversation to a row that reuses the feed comment layout. The constructor finds the
 * child views and attaches one shared click listener to the whole row and to the avatar. bindData
 * then puts the conversation as the tag on both views, so that listener can tell which item was
 * tapped.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.Conversation;
import com.alritro.zbcool.bean.IBean;

/**
 * 会话列表项的ViewHolder（复用评论布局）
 */
public class ConversationViewHolder extends BaseViewHolder {
    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView timeTv;
    public TextView contentTv;
    public ImageView mIvAuthV;

    public ConversationViewHolder(Context context, View.OnClickListener onClickListener) {
        // The layout is inflated with a null parent, so the layout_ attributes on its root element
        // are not applied.
        super(LayoutInflater.from(context).inflate(R.layout.item_feed_comment, null));
        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);

        itemView.setOnClickListener(onClickListener);
        avatarIv.setOnClickListener(onClickListener);
    }

    @Override
    public void bindData(IBean model) {
        // The adapter must pass only Conversation objects here; any other IBean throws
        // ClassCastException.
        Conversation conversation = (Conversation) model;
        itemView.setTag(conversation);
        // The "!s60" suffix is added to the avatar URL in the same way as in
        // FeedCommentViewHolder.
        Birdman.load(new BmRequest(conversation.user_avatar + "!s60", avatarIv));
        avatarIv.setTag(conversation);
        userNameTv.setText(conversation.user_screen_name);

        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(conversation.created_at));
        // The content is set as plain text, whereas the comment holder parses it as HTML.
        contentTv.setText(conversation.content);
        // INVISIBLE keeps the badge's space so the row layout stays the same for every user.
        mIvAuthV.setVisibility(conversation.user_verified ? View.VISIBLE : View.INVISIBLE);
    }
}
