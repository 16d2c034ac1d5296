/*
 * Binds a Notification to a row laid out like a feed comment, with avatar, user name, HTML
 * description, formatted time and verified badge. The row and the avatar share one listener and
 * both carry the notification as tag, so the listener reaches the same bean whichever is tapped.
 * Each bind rewrites every view, which matters because holders are reused.
 */
package com.alritro.zbcool.view.viewholder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.machao.common.util.TimeUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.Notification;

public class NotificationViewHolder extends BaseViewHolder {
    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView contentTv;
    public TextView timeTv;
    public ImageView mIvAuthV;

    public NotificationViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_comment, parent, false));
        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);

        itemView.setOnClickListener(onClickListener);
        avatarIv.setOnClickListener(onClickListener);
    }

    @Override
    public void bindData(IBean model) {
        Notification notification = (Notification) model;

        itemView.setTag(notification);

        Birdman.load(new BmRequest(notification.user_avatar + "!s60", avatarIv));
        avatarIv.setTag(notification);

        userNameTv.setText(notification.user_screen_name);

        // The desc field is shown, parsed from HTML into styled text.
        contentTv.setText(Html.fromHtml(notification.desc));

        timeTv.setText(TimeUtils.getUpdateTimeFromISO8601(notification.created_at));

        // INVISIBLE keeps the badge's space for unverified users.
        mIvAuthV.setVisibility(notification.user_verified ? View.VISIBLE : View.INVISIBLE);
    }
}
