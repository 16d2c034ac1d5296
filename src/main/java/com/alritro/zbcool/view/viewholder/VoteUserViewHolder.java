/*
 * Builds a list row for a VoteUser using the same item_user layout and view wiring as the plain
 * user row, but reads the VoteUser fields prefixed with user_. Clicks on the row, the avatar or
 * the follow button all reach the one listener given to the constructor. Each of those views
 * carries the bound VoteUser as its tag, so the listener can find the clicked entry.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.VoteUser;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class VoteUserViewHolder extends BaseViewHolder {

    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView descriptionTv;
    public Button followStatusBtn;
    public ImageView mIvAuthV;//加V标识

    public VoteUserViewHolder(Context context, View.OnClickListener clickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.item_user, null));
        avatarIv = (ImageView) itemView.findViewById(R.id.avatar_iv);
        userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        descriptionTv = (TextView) itemView.findViewById(R.id.description_tv);
        followStatusBtn = (Button) itemView.findViewById(R.id.follow_status_btn);
        mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);

        itemView.setOnClickListener(clickListener);
        avatarIv.setOnClickListener(clickListener);
        followStatusBtn.setOnClickListener(clickListener);
    }

    @Override
    public void bindData(IBean bean) {
        // Only VoteUser beans are accepted, and any other IBean fails this cast.
        VoteUser user = (VoteUser) bean;
        // Re-tagging on each bind keeps recycled rows pointing at the entry they currently
        // display.
        itemView.setTag(user);
        avatarIv.setTag(user);
        followStatusBtn.setTag(user);

        Birdman.load(new BaseBirdmanRequest(user.user_avatar, avatarIv), null);
        userNameTv.setText(user.user_screen_name);
        descriptionTv.setText(user.user_description);
        // INVISIBLE keeps the badge's space reserved, so the layout does not shift between
        // verified and unverified entries.
        mIvAuthV.setVisibility(user.user_verified ? View.VISIBLE : View.INVISIBLE);
    }

}
