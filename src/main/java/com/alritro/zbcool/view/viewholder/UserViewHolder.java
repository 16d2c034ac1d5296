/*
 * Builds one list row for a User. The constructor inflates item_user, finds its child views and
 * attaches one shared click listener to the row, the avatar and the follow button. bindData then
 * fills those views, and tags all three clickable views with the bound User so that the single
 * listener can tell which user a click belongs to.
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
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;

public class UserViewHolder extends BaseViewHolder {

    public ImageView avatarIv;
    public TextView userNameTv;
    public TextView descriptionTv;
    public Button followStatusBtn;
    public ImageView mIvAuthV;//加V标识

    public UserViewHolder(Context context, View.OnClickListener clickListener) {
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
        // The cast throws ClassCastException unless the adapter passes a User here.
        User user = (User) bean;
        // Tags are replaced on every bind, so a recycled row reports its current user rather than
        // the one it showed before.
        itemView.setTag(user);
        avatarIv.setTag(user);
        followStatusBtn.setTag(user);


        Birdman.load(new BaseBirdmanRequest(user.avatar, avatarIv), null);
        userNameTv.setText(user.screen_name);
        descriptionTv.setText(user.description);
        // INVISIBLE rather than GONE keeps the badge's space, so unverified rows keep the same
        // layout as verified ones.
        mIvAuthV.setVisibility(user.user_verified ? View.VISIBLE : View.INVISIBLE);
    }
}
