/*
 * Shows whether the signed-in user may apply for verification: updateView starts a check through
 * AuthApplyPresenter, and onComplete chooses what to show from the returned status. Statuses 0 and
 * 1 show the result message, 2 a failure screen offering to apply again, 3 the input form filled
 * with the saved data. Any other value lists each requirement with its state and enables the two
 * apply buttons only if all pass. Status screens go into fl_container, which is hidden only in the
 * requirement-list case, and swipe-to-refresh reruns the whole check.
 */
package com.alritro.zbcool.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.AuthCheckInfo;
import com.alritro.zbcool.bean.AuthPersonalInfo;
import com.alritro.zbcool.bean.VerifiedRequire;
import com.alritro.zbcool.presenter.AuthApplyPresenter;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseCallBackView;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.activity.MeFansListActivity;
import com.alritro.zbcool.view.activity.MeFocusListActivity;
import com.alritro.zbcool.view.activity.MeUpdateActivity;
import com.alritro.zbcool.view.activity.SettingActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import java.util.List;

/**
 * 功能：认证申请资格审核
 */
public class AuthApplyQualificationCheckFragment extends BaseFragment implements BaseCallBackView<AuthCheckInfo> {

    /**
     * Argument key for the href; the same key carries the user page address to UserActivity.
     */
    private static final String EXTRA_HREF = "com.obtalio.lib.sandflow.intent.extra.HREF";
    SwipeRefreshLayout mSrl;
    LinearLayout mLlContainer;
    private TextView mTvState;
    private String mHref;
    /**
     * Set to true only when the last check returned status 2.
     */
    boolean isNeedRepeat;
    private TextView mTvPersonAuthApply;
    FrameLayout mFlContainer;
    private TextView mTvOrganizationAuthApply;

    public static AuthApplyQualificationCheckFragment newInstance(String href) {
        AuthApplyQualificationCheckFragment fragment = new AuthApplyQualificationCheckFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_HREF, href);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHref = getArguments().getString(EXTRA_HREF);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built earlier, so a repeated onCreateView neither rebuilds the layout
        // nor starts a second check.
        if(mView != null){
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_authentication_qualification_check, container, false);

        initView();
        updateView();
        return mView;
    }

    private void initView() {
        mTvPersonAuthApply = (TextView) mView.findViewById(R.id.tv_person_auth_apply);
        mTvPersonAuthApply.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AuthApplyPersonalInformationInputFragment informationInputFragment = AuthApplyPersonalInformationInputFragment.newInstance();

                // Adding the form over this fragment and hiding this one, with a back stack entry,
                // lets Back remove the form and show this screen again as it was.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container_fl, informationInputFragment)
                        .hide(AuthApplyQualificationCheckFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });


        mTvOrganizationAuthApply = (TextView) mView.findViewById(R.id.tv_organization_auth_apply);
        mTvOrganizationAuthApply.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AuthApplyOrganizationInformationInputFragment informationInputFragment = AuthApplyOrganizationInformationInputFragment.newInstance();

                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container_fl, informationInputFragment)
                        .hide(AuthApplyQualificationCheckFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });

        initSwipeRefreshLayout();
        mLlContainer = $(R.id.ll_container);
        mFlContainer = $(R.id.fl_container);
    }

    private void initSwipeRefreshLayout() {
        mSrl = $(R.id.srl);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateView();
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void updateView() {
        // Both apply buttons stay invisible until changeState runs, which happens only for an
        // unknown status; for statuses 0 to 3 they remain hidden.
        mSrl.setRefreshing(true);
        mTvPersonAuthApply.setVisibility(View.INVISIBLE);
        mTvOrganizationAuthApply.setVisibility(View.INVISIBLE);
        AuthApplyPresenter.getCheckVerifiedFromNet(this);
    }

    private void clear() {
        // Removes the requirement rows and the state line of the previous check, so a refresh does
        // not append a second list.
        mLlContainer.removeAllViews();
    }

    private void changeState(boolean isOk){
        // mTvState must already exist; checkDefault creates it just before calling this.
        mTvState.setText(isOk ? "恭喜你已满足申请标准" : "很抱歉,您还未满足申请标准");
        mTvState.setTextColor(isOk ? Color.GREEN : Color.RED);

        mTvPersonAuthApply.setVisibility(View.VISIBLE);
        mTvOrganizationAuthApply.setVisibility(View.VISIBLE);
        // The buttons are shown in both cases but can only be tapped when every requirement
        // passed.
        mTvPersonAuthApply.setEnabled(isOk);
        mTvOrganizationAuthApply.setEnabled(isOk);
    }

    @Override
    public void onComplete(boolean isSuccess,AuthCheckInfo authCheckInfo) {
        mSrl.setRefreshing(false);
        // A null result leaves the rest of the screen as it is.
        if(authCheckInfo != null){
            clear();
            isNeedRepeat = false;
            // The status is compared as a string; any value other than "0" to "3" falls to the
            // requirement list.
            switch (authCheckInfo.user_verified_status) {
                case "0":
                case "1":
                    toggleFlContainer(true);
                    showInformation(authCheckInfo);
                    break;
                case "2":
                    isNeedRepeat = true;
                    toggleFlContainer(true);
                    applyRepeat(authCheckInfo);
                    break;
                case "3":
                    toggleFlContainer(true);
                    showInputInformation(authCheckInfo);
                    break;
                default:
                    toggleFlContainer(false);
                    checkDefault(authCheckInfo);
                    break;
            }
        }
    }

    private void toggleFlContainer(boolean isShow) {
        mFlContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void showInputInformation(AuthCheckInfo authCheckInfo) {
        // parseInt throws on a type string that is not a number.
        int type = Integer.parseInt(authCheckInfo.user_verified_type);
        AuthPersonalInfo authPersonalInfo = authCheckInfo.verified_data;
        Fragment targetFragment;
        // 0 is a personal application, anything else an organization
        if (type == 0) {
            targetFragment = AuthApplyPersonalInformationInputFragment.newInstance(authPersonalInfo);
        } else {
            targetFragment = AuthApplyOrganizationInformationInputFragment.newInstance(authPersonalInfo);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The target is looked up through the activity's fragment manager, and the null check
            // covers a result that arrives after the fragment was detached.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, targetFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void showInformation(AuthCheckInfo authCheckInfo) {
        String message = authCheckInfo.user_verified_result_message;
        ShowInformationFragment show = ShowInformationFragment.newInstance(message);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, show)
                    .commitAllowingStateLoss();
        }
    }

    private void applyRepeat(AuthCheckInfo authCheckInfo) {
        String message = "您的申请审核失败，请认真填写资料重新申请";
        AuthFailedFragment authFailedFragment = AuthFailedFragment.newInstance(message,authCheckInfo.user_verified_type);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, authFailedFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void checkDefault(AuthCheckInfo authCheckInfo) {
        List<VerifiedRequire> requirements = authCheckInfo.requirements;
        // A null list counts as empty, and with no requirements the user is treated as not
        // qualified.
        int len = requirements == null ? 0 : requirements.size();
        boolean isOk = true;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                VerifiedRequire verifiedRequire = requirements.get(i);

                // Inflating with the container as parent gives the row its layout parameters,
                // while attachToRoot false leaves the adding to addView.
                View itemView = inflater.inflate(R.layout.item_hands_on_qualification_check, mLlContainer, false);
                mLlContainer.addView(itemView);

                TextView itemName = (TextView) itemView.findViewById(R.id.tv_name_for_state);
                TextView itemState = (TextView) itemView.findViewById(R.id.iv_state_check);

                // One failed requirement is enough to make isOk false. Example: qualified values
                // true, false, true give three rows, the second labelled 未通过, and both apply
                // buttons disabled.
                if (isOk && !verifiedRequire.qualified) {
                    isOk = false;
                }
                itemName.setText(verifiedRequire.name);
                itemState.setText(verifiedRequire.qualified ? "" : "未通过");
                // Copied into a final local so the click listener can read it; the value decides
                // which screen opens for this row, and an unknown value does nothing.
                final String rel = verifiedRequire.rel;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (rel) {
                            case "real_avatar": {
                                Intent intent = new Intent(getActivity(), SettingActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "userinfo": {
                                Intent intent = new Intent(getActivity(), MeUpdateActivity.class);
                                startActivity(intent);
                            }
                            break;
                            case "enough_followers":
                            case "enough_verified_friends": {
                                Intent intent = new Intent(getActivity(), MeFansListActivity.class);
                                // Builds the host plus the follower path for the signed-in user's
                                // id and passes it as the list address.
                                StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost())
                                        .append(ZBCoolApi.getPathFollowers(SignAnt.getInstance(getActivity())
                                                .getId()));
                                intent.putExtra("me_fans_href", stringBuilder.toString());
                                startActivity(intent);
                            }
                            break;
                            case "enough_following": {
                                Intent intent = new Intent(getActivity(), MeFocusListActivity.class);
                                StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost())
                                        .append(ZBCoolApi.getPathFollowing(SignAnt.getInstance(getActivity())
                                                .getId()));
                                intent.putExtra("me_focus_href", stringBuilder.toString());
                                startActivity(intent);
                            }
                            break;
                            case "enough_credits":
                            case "enough_levels": {
                                Intent intent = new Intent(getActivity(), UserActivity.class);
                                // Builds host + "/users/" + user id; for an id of 42 this gives
                                // the host followed by /users/42.
                                StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost())
                                        .append("/users")
                                        .append("/")
                                        .append(SignAnt.getInstance(getActivity())
                                                .getId());
                                intent.putExtra(EXTRA_HREF, stringBuilder.toString());
                                startActivity(intent);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
            }
        }else{
            isOk = false;
        }

        // The state line is added after all rows, so it is always the last child of the list.
        mTvState = (TextView) inflater.inflate(android.R.layout.simple_list_item_1,null);
        mLlContainer.addView(mTvState);

        mSrl.setRefreshing(false);
        changeState(isOk);
    }

}
