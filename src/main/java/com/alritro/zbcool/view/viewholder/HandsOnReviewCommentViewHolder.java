/*
 * Binds a hands-on review comment into a comment row: the author's avatar, name and verified
 * badge, a time text built from the ISO 8601 creation timestamp, and the content rendered from
 * HTML. The row and the avatar are both tagged with the comment and share one click listener, so
 * either click can be tied back to the comment.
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
import com.alritro.zbcool.bean.HandsOnReviewComment;
import com.alritro.zbcool.bean.IBean;

public class HandsOnReviewCommentViewHolder extends BaseViewHolder {

    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView timeTv;
    public TextView contentTv;

    public ImageView mIvAuthV;

    public HandsOnReviewCommentViewHolder(Context context, View.OnClickListener listener) {
        // Inflates the news comment layout, so every id looked up below must exist in that layout.
        super(LayoutInflater.from(context).inflate(R.layout.item_news_comment, null));
        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);
        itemView.setOnClickListener(listener);
        avatarIv.setOnClickListener(listener);
    }

    @Override
    public void bindData(IBean model) {
        HandsOnReviewComment comment = (HandsOnReviewComment) model;
        itemView.setTag(comment);
        avatarIv.setTag(comment);
        // Loads the avatar with a plain BmRequest rather than the BaseBirdmanRequest used by the
        // other holders.
        Birdman.load(new BmRequest(comment.user_avatar, avatarIv));
        userNameTv.setText(comment.user_screen_name);
        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(comment.created_at));
        // Html.fromHtml turns the markup in the content into styled text instead of showing raw
        // tags.
        contentTv.setText(Html.fromHtml(comment.content));
        mIvAuthV.setVisibility(comment.user_verified ? View.VISIBLE : View.INVISIBLE);
    }
}
