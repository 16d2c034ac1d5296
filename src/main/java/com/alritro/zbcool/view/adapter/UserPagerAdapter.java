package com.alritro.zbcool.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.view.fragment.UserCardDescriptionFragment;
import com.alritro.zbcool.view.fragment.UserCardInfoFragment;

/**
 * Header pages: 0 = avatar card, 1 = description. The user may be null. The fragments read the
 * user only from their arguments, so update rebuilds the pages (POSITION_NONE) with the new one.
 */
public class UserPagerAdapter extends FragmentStatePagerAdapter {
    private User mUser;

    public UserPagerAdapter(FragmentManager fm, User user) {
        super(fm);
        this.mUser = user;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? UserCardInfoFragment.newInstance(mUser) : UserCardDescriptionFragment.newInstance(mUser);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void update(User user) {
        this.mUser = user;
        notifyDataSetChanged();
    }
}
