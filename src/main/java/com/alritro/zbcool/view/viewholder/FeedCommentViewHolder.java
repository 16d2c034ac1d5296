/*
 * Binds a FeedComment to a comment row. The constructor finds the avatar, name, time, content and
 * badge views. It attaches one shared click listener to the whole row and to the avatar. bindData
 * stores the comment as the tag on both views so the listener can find the tapped comment. It also
 * fills the text fields, rendering the content as HTML.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.FeedComment;
import com.alritro.zbcool.bean.IBean;

/**
 * 评论的ViewHolder
 */
public class FeedCommentViewHolder extends BaseViewHolder {
    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView timeTv;
    public TextView contentTv;

    public ImageView mIvAuthV;

    public FeedCommentViewHolder(Context context, View.OnClickListener onClickListener) {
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
    public void bindData(IBean data) {
        // The adapter must pass only FeedComment objects here; any other IBean throws
        // ClassCastException.
        FeedComment feedComment = (FeedComment) data;
        itemView.setTag(feedComment);
        // The "!s60" suffix is added to the avatar URL in the same way as in
        // ConversationViewHolder.
        Birdman.load(new BmRequest(feedComment.user_avatar + "!s60", avatarIv));
        avatarIv.setTag(feedComment);
        userNameTv.setText(feedComment.user_screen_name);

        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(feedComment.created_at));
        // Html.fromHtml turns markup in the comment into styled text, so tags in content are
        // rendered instead of shown literally.
        contentTv.setText(Html.fromHtml(feedComment.content));

        // INVISIBLE keeps the badge's space so the row layout stays the same for every user.
        mIvAuthV.setVisibility(feedComment.user_verified ? View.VISIBLE : View.INVISIBLE);
    }
}
