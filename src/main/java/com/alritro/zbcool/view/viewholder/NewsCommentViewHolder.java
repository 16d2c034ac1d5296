/*
 * Binds a news comment to a row with avatar, name, time, HTML content and a verified badge. The
 * row and the avatar take the same listener, and both are tagged with the comment. Whichever of
 * the two is tapped, the listener reaches the same bean and can tell them apart by the clicked
 * view.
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
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.NewsComment;

public class NewsCommentViewHolder extends BaseViewHolder {
    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView timeTv;
    public TextView contentTv;
    public ImageView mIvAuthV;

    public NewsCommentViewHolder(Context context, View.OnClickListener onClickListener) {
        // Inflated with no parent, so attaching is left to RecyclerView.
        super(LayoutInflater.from(context).inflate(R.layout.item_news_comment, null));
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
        NewsComment comment = (NewsComment) model;

        itemView.setTag(comment);

        // The suffix is appended to the URL string verbatim before loading, and the avatar is
        // tagged right after so its own clicks carry the comment.
        Birdman.load(new BmRequest(comment.user_avatar + "!s60", avatarIv));
        avatarIv.setTag(comment);

        userNameTv.setText(comment.user_screen_name);

        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(comment.created_at));

        // Html.fromHtml turns markup in the comment into styled text instead of showing tags
        // literally; no movement method is set, so links are not tappable here.
        contentTv.setText(Html.fromHtml(comment.content));

        // INVISIBLE keeps the badge's space for unverified users.
        mIvAuthV.setVisibility(comment.user_verified ? View.VISIBLE :View.INVISIBLE);
    }
}
