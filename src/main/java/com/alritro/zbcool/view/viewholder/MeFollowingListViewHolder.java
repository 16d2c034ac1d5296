/*
 * Renders one user in the list of people the current user follows, using the same row layout as
 * the follower list. bindData tags the row, the avatar and the relation area with the User, then
 * loads the avatar. It sets the relation button from is_following and is_follower, and the mutual
 * state overrides the single-flag state. Only the avatar and the relation area receive clicks.
 */
package com.alritro.zbcool.view.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.lib.birdman.BmRequest;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.IBean;
import com.alritro.zbcool.bean.User;

public class MeFollowingListViewHolder extends BaseViewHolder {
	private ImageView mAvatar;
	private TextView mName;
	private ImageView mRelationImg;
	private TextView mRelationTV;
	private RelativeLayout mRelationLayout;
	private ImageView mIvAuthV;

	private View.OnClickListener onClickListener;
	private Context context;
	public MeFollowingListViewHolder(Context context, View.OnClickListener onClickListener) {
		super(LayoutInflater.from(context).inflate(R.layout.activity_me_focus_list_item, null));
		this.context = context;

		mAvatar = (ImageView) itemView.findViewById(R.id.follow_item_icon);
		mName = (TextView) itemView.findViewById(R.id.follow_item_name);
		mRelationImg = (ImageView) itemView.findViewById(R.id.follow_item_relationimg);
		mRelationTV = (TextView) itemView.findViewById(R.id.follow_item_relationtxt);
		mRelationLayout = (RelativeLayout) itemView.findViewById(R.id.follow_item_relation);
		mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);
		// The constructor argument is attached directly, so taps elsewhere on the row are not
		// reported by this holder.
		mRelationLayout.setOnClickListener(onClickListener);
		mAvatar.setOnClickListener(onClickListener);
	}

	@Override
	public void bindData(IBean data) {
		User user = (User) data;

		itemView.setTag(user);
		Log.d("TAG","VIEW_USER22:"+user);

		// The same avatar suffix as the follower row is added, and the resulting string goes to
		// the loader as-is.
		Birdman.load(new BmRequest(user.avatar + "!s60", mAvatar));
		mName.setText(user.screen_name);
		mRelationLayout.setTag(user);
		mAvatar.setTag(user);
		// Not following gives "加关注", otherwise "已关注"; both branches reset icon, text and color for
		// reused rows.
		if(!user.is_following){

			mRelationImg.setImageResource(R.drawable.my_fans_icon_follow);
			mRelationTV.setText("加关注");
			mRelationTV.setTextColor(Color.rgb(0x92, 0x92, 0x92));
		} else {
			mRelationImg.setImageResource(R.drawable.my_fans_icon_followed);
			mRelationTV.setText("已关注");
			mRelationTV.setTextColor(Color.rgb(0x92, 0x92, 0x92));
		}
		// Runs last so it overrides: following=true and follower=true ends on the mutual icon and
		// "互相关注", while follower alone without following stays on "加关注".
		if(user.is_following && user.is_follower){

			mRelationImg.setImageResource(R.drawable.my_fans_icon_follow_eachother);
			mRelationTV.setText("互相关注");
			mRelationTV.setTextColor(Color.rgb(0x92, 0x92, 0x92));
		}
		// INVISIBLE keeps the badge's layout space for unverified users.
		mIvAuthV.setVisibility(user.user_verified ? View.VISIBLE : View.INVISIBLE);
	}

}
