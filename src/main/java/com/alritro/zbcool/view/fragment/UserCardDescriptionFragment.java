/*
 * Shows one user's description line in a card. The user comes in as a serializable argument from
 * newInstance, is read back in onCreate, and can be replaced through updateData. The text view is
 * looked up once in onCreateView and filled on every onResume, so updateView needs the view to
 * have been created first.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.view.BaseFragment;

public class UserCardDescriptionFragment extends BaseFragment {

    public static UserCardDescriptionFragment newInstance(User user) {
        UserCardDescriptionFragment fragment = new UserCardDescriptionFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putSerializable("com.obtalio.lib.sandflow.intent.extra.DETAIL", user);
        fragment.setArguments(args);
        return fragment;
    }

    private User mUser;

    public UserCardDescriptionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUser = (User) getArguments().getSerializable("com.obtalio.lib.sandflow.intent.extra.DETAIL");
        }
    }

    TextView mTvDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_card_description, container, false);

        initView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void initView() {
        mTvDescription = $(R.id.tv_description);
    }

    /**
     * Only stores the user; the text changes at the next onResume or at an explicit updateView
     * call.
     */
    public void updateData(User user) {
        mUser = user;
    }

    public void updateView() {
        // With no user yet, the text view keeps whatever it showed before.
        if (mUser != null) {
            // Verified users get a verification label followed by user_verified_desc; everyone
            // else gets a personal label followed by description.
            if (mUser.user_verified) {
                mTvDescription.setText("认证说明：" + mUser.user_verified_desc);
            } else {
                mTvDescription.setText("个人说明：" + mUser.description);
            }
        }
    }
}
