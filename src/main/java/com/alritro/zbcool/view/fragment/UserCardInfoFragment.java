/*
 * Fills a user info card with avatar, screen name, age, credit, level, a sex icon and a verified
 * badge. The user arrives as a serializable argument from newInstance and is read back in
 * onCreate. updateData can replace it later. onCreateView looks up all child views once, and the
 * private updateView writes every field from the stored user on each onResume.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalio.lib.birdman.Birdman;
import com.obtalio.roundedimageview.RoundedImageView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.vendor.BaseBirdmanRequest;
import com.alritro.zbcool.view.BaseFragment;

public class UserCardInfoFragment extends BaseFragment {

    public static UserCardInfoFragment newInstance(User user) {
        UserCardInfoFragment fragment = new UserCardInfoFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putSerializable("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        fragment.setArguments(args);
        return fragment;
    }

    private User mUser;

    public UserCardInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUser = (User) getArguments().getSerializable("com.obtalio.lib.sandflow.intent.extra.DETAIL");
        }
    }

    RoundedImageView ivAvatar;
    TextView tvUserName;
    TextView tv_score;
    TextView tvLevel;
    ImageView ivSex;
    TextView tvAge;
    ImageView mIvAuthV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_card_info, container, false);

        initView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void initView() {
        ivAvatar = $(R.id.iv_avatar);
        tvUserName = $(R.id.tv_user_name);
        tv_score = $(R.id.tv_score);
        tvLevel = $(R.id.tv_level);
        ivSex = $(R.id.iv_sex);
        tvAge = $(R.id.tv_age);
        mIvAuthV = $(R.id.iv_auth_v);
    }

    /**
     * Only stores the user. updateView is private, so the card shows the new data only after the
     * fragment next resumes.
     */
    public void updateData(User user) {
        mUser = user;
    }

    private void updateView() {
        if (mUser != null) {
            // The avatar is loaded through Birdman into ivAvatar rather than set directly here.
            Birdman.load(new BaseBirdmanRequest(mUser.avatar, ivAvatar), null);
            tvUserName.setText(mUser.screen_name);
            tvAge.setText(mUser.age_level);
            // Credit and level are shown with a text label in front, so the fields are joined as
            // strings rather than set as numbers.
            tv_score.setText("积分:" +mUser.credit);
            tvLevel.setText("等级:" +mUser.level);
            // sex: 0 = not disclosed, 1 = male, 2 = female
            switch (mUser.sex) {
                // A sex value outside 0 to 2 matches no case, so ivSex keeps the visibility and
                // image it had before.
                case 0:
                    ivSex.setVisibility(View.GONE);
                    break;
                case 1:
                    ivSex.setVisibility(View.VISIBLE);
                    ivSex.setImageResource(R.drawable.mine_icon_male);
                    break;
                case 2:
                    ivSex.setVisibility(View.VISIBLE);
                    ivSex.setImageResource(R.drawable.mine_icon_female);
                    break;
            }
            // INVISIBLE keeps the badge's space in the layout, so nearby views do not shift
            // between verified and unverified users.
            mIvAuthV.setVisibility(mUser.user_verified ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
