/*
 * Hosts either the login screen or the user center in fragment_container and switches between
 * them. Every resume checks SignAnt's login state and shows the matching child. LoginFragment
 * reports success through onSuccess, which switches to the center right away. The title bar's
 * right button opens settings, passing the user's avatar URL when the center is showing.
 */
package com.alritro.zbcool.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.activity.SettingActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeFragment extends BaseFragment implements LoginFragment.LoginCallBack {
    /**
     * 记录当前的Fragment: login or mecenter
     */
    Fragment currentFragment;

    public MeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view keeps its listeners; onResume still picks the child fragment.
        if (mView != null) {
            return mView;
        }

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        initView();

        return mView;
    }

    private void initView() {

        initTitleBar();
    }


    private void initTitleBar() {

        // 设置
        $(R.id.title_bar_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToSetting();
            }
        });
    }

    @Override
    public void onSuccess() {
        changeFragment(MeCenterFragment.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SignAnt.getInstance(mActivity).isLogin()) {
            changeFragment(MeCenterFragment.class);
        } else {
            changeFragment(LoginFragment.class);
        }
    }

    /**
     * 切换Fragment
     * @param clazz
     */
    private void changeFragment(Class<? extends Fragment> clazz) {
        // Asking for the class already shown does nothing, so repeated resumes keep the existing
        // center with its loaded data instead of building a new one.
        if (currentFragment != null && currentFragment.getClass() == clazz) {
            return;
        }

        try {
            // Created by reflection, so the class needs an accessible no-argument constructor;
            // MeCenterFragment has one.
            Fragment fragment = clazz.newInstance();

            // Registers this container so a successful login calls onSuccess and swaps in the
            // center.
            if (fragment instanceof LoginFragment) {
                ((LoginFragment) fragment).setLoginCallBack(this);
            }
            // commitAllowingStateLoss lets the switch run even after the host's state has been
            // saved, such as when the callback fires late.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
            // Recorded only after the commit; if creation fails, the previous child and its record
            // stay.
            currentFragment = fragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * navigate to Setting
     */
    private void navigateToSetting() {
        Intent intent = new Intent(mActivity, SettingActivity.class);
        // The avatar URL is passed only when the center is the current child.
        if (currentFragment instanceof MeCenterFragment) {
            intent.putExtra("user_photo", ((MeCenterFragment) currentFragment).getUserPhotoUrl());
        }
        startActivity(intent);
    }
}
