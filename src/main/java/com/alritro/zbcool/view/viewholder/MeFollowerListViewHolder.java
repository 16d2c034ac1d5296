/*
 * Renders one user in the current user's follower list with avatar, screen name, verified badge
 * and a relation button. The avatar and the relation area get the click listener and both carry
 * the User as tag, so the listener can act on the right person. bindData sets the relation state
 * in two passes: it first chooses follow or followed, then applies a mutual override. Every bind
 * rewrites the button completely, so a recycled row keeps nothing from the user it showed before.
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

public class MeFollowerListViewHolder extends BaseViewHolder {
	private ImageView mAvatar;
	private TextView mName;
	private ImageView mRelationImg;
	private TextView mRelationTV;
	private RelativeLayout mRelationLayout;
	private ImageView mIvAuthV;

	private View.OnClickListener onClickListener;
	private Context context;

	public MeFollowerListViewHolder(Context context, View.OnClickListener onClickListener) {
		super(LayoutInflater.from(context).inflate(R.layout.activity_me_focus_list_item, null));
		this.context = context;
		this.onClickListener = onClickListener;

		mAvatar = (ImageView) itemView.findViewById(R.id.follow_item_icon);
		mName = (TextView) itemView.findViewById(R.id.follow_item_name);
		mRelationImg = (ImageView) itemView.findViewById(R.id.follow_item_relationimg);
		mRelationTV = (TextView) itemView.findViewById(R.id.follow_item_relationtxt);
		mRelationLayout = (RelativeLayout) itemView.findViewById(R.id.follow_item_relation);
		mIvAuthV = (ImageView) itemView.findViewById(R.id.iv_auth_v);
		// Clicks are taken only on these two views; the row itself gets no listener here.
		mAvatar.setOnClickListener(onClickListener);
		mRelationLayout.setOnClickListener(onClickListener);
	}

	@Override
	public void bindData(IBean data) {
		User user = (User) data;

		itemView.setTag(user);

		// The suffix is appended to the avatar URL verbatim, so a null avatar becomes the string
		// "null!s60" before loading.
		Birdman.load(new BmRequest(user.avatar + "!s60", mAvatar));

		mName.setText(user.screen_name);
		mAvatar.setTag(user);
		mRelationLayout.setTag(user);
		Log.d("TAG","info11:"+user.is_follower);

		// is_following picks between "已关注" and "加关注", and each branch sets icon, text and color so
		// no state from a previous user survives.
		if (user.is_following) {
			Log.d("TAG","info22:"+user.is_follower +"  info33:"+user.is_following);
			mRelationImg.setImageResource(R.drawable.my_fans_icon_followed);
			mRelationTV.setText("已关注");
			mRelationTV.setTextColor(Color.rgb(0x92, 0x92, 0x92));
		} else {
			mRelationImg.setImageResource(R.drawable.my_fans_icon_follow);
			mRelationTV.setText("加关注");
			mRelationTV.setTextColor(Color.rgb(0x92, 0x92, 0x92));
		}
		// Applied after the first choice so it wins: follower=true with following=true shows
		// "互相关注", while follower=true with following=false stays on "加关注".
		if(user.is_follower && user.is_following){
			mRelationImg.setImageResource(R.drawable.my_fans_icon_follow_eachother);
			mRelationTV.setText("互相关注");
			mRelationTV.setTextColor(Color.rgb(0x92, 0x92, 0x92));
		}
		// INVISIBLE rather than GONE keeps the badge's space in the layout either way.
		mIvAuthV.setVisibility(user.user_verified ? View.VISIBLE : View.INVISIBLE);
	}
}
