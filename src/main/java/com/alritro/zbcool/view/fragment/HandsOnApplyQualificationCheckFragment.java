/*
 * Shows the requirements for applying, fetched from mHref, and sets what the commit button does.
 * updateView hides the button and asks the presenter for data. The presenter answers in
 * onHandsOnApplyQualificationCheckInfo, which rebuilds the rows, works out whether every
 * requirement is met, reads the "apply" and "qualifications" links and updates the status line and
 * button. Clicking the button either posts straight to commitUrl, with the result coming back in
 * onCommitSuccess, or opens the information form with both URLs. Rows open profile screens, and
 * onResume reloads the data when the user returns from them.
 */
package com.alritro.zbcool.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.VerifiedRequire;
import com.alritro.zbcool.presenter.HandsOnApplyQualificationCheckPresenter;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.HandsOnApplyQualificationCheckView;
import com.alritro.zbcool.view.activity.MeFansListActivity;
import com.alritro.zbcool.view.activity.MeFocusListActivity;
import com.alritro.zbcool.view.activity.MeUpdateActivity;
import com.alritro.zbcool.view.activity.SettingActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import java.util.Iterator;
import java.util.List;

public class HandsOnApplyQualificationCheckFragment extends BaseFragment implements HandsOnApplyQualificationCheckView {

    SwipeRefreshLayout mSrl;
    private String mHref;
    LinearLayout mLlContainer;
    String informationUrl;
    String commitUrl;
    /**
     * True only when the links include "qualifications"; it chooses between submitting directly
     * and opening the form.
     */
    boolean needInformationInput;

    private Button commitButton;
    private TextView stateTv;
    HandsOnApplyQualificationCheckPresenter qualificationCheckPresenter;

    public HandsOnApplyQualificationCheckFragment() {
    }

    /**
     * The href is stored under the same extra key that the "userpoint"/"userlevel" rows use when
     * they start UserActivity.
     */
    public static HandsOnApplyQualificationCheckFragment newInstance(String href) {
        HandsOnApplyQualificationCheckFragment fragment = new HandsOnApplyQualificationCheckFragment();
        Bundle args = new Bundle();
        args.putString("com.obtalio.lib.sandflow.intent.extra.HREF", href);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHref = getArguments().getString("com.obtalio.lib.sandflow.intent.extra.HREF");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is reused, so the presenter and listeners are created once per fragment
        // instance.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_hands_on_qualification_check, container, false);
        // The presenter must exist before initView and updateView, which both use it.
        qualificationCheckPresenter = new HandsOnApplyQualificationCheckPresenter(getActivity(), this);
        initView();
        updateView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display both onCreateView and onResume call updateView, so two loads may be
        // answered; clear() at the start of each answer keeps rows from doubling.
        updateView();
    }

    private void initView() {
        commitButton = (Button) mView.findViewById(R.id.btn_to_information_input);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a form step the presenter posts to commitUrl and reports back through
                // onCommitSuccess.
                if (!needInformationInput) {
                    qualificationCheckPresenter.postVerifiedRequire2Net(commitUrl);
                } else {
                    HandsOnApplyInformationInputFragment informationInputFragment =
                            HandsOnApplyInformationInputFragment.newInstance(informationUrl, commitUrl);
                    // Replaced without a back stack entry; the form receives informationUrl and
                    // commitUrl as its two URLs.
                    getFragmentManager().beginTransaction().replace(R.id.container_fl, informationInputFragment).commit();
                }
            }
        });

        initSwipeRefreshLayout();
        mLlContainer = $(R.id.ll_container);
    }

    private void initSwipeRefreshLayout() {
        mSrl = $(R.id.srl);
        mSrl.setEnabled(false);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSrl.setRefreshing(false);
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void updateView() {
        // Hidden until changeState runs, so it cannot be pressed while the data for this load is
        // not yet in.
        commitButton.setVisibility(View.INVISIBLE);
        qualificationCheckPresenter.getHandsOnApplyQualificationCheckInfoListFromNet(mHref);
    }

    @Override
    public void onHandsOnApplyQualificationCheckInfo(List<VerifiedRequire> list, List<Link> links) {
        clear();
        // Entries with min == 0 are removed from the list in place before counting, e.g. mins 0,
        // 1, 2 leave two rows.
        checkData(list);
        int len = list.size();
        // Starts true and stays true for an empty list, so zero requirements count as met; once
        // one entry is false it stays false, e.g. true, false, true gives false.
        boolean isOk = true;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                VerifiedRequire verifiedRequire = list.get(i);
                final String rel = verifiedRequire.rel;
                View itemView = inflater.inflate(R.layout.item_hands_on_qualification_check, mLlContainer, false);
                mLlContainer.addView(itemView);
                TextView itemName = (TextView) itemView.findViewById(R.id.tv_name_for_state);
                TextView itemState = (TextView) itemView.findViewById(R.id.iv_state_check);
                if (isOk) {
                    isOk = verifiedRequire.qualified;
                }
                itemName.setText(verifiedRequire.name);
                // Met requirements show empty text; unmet ones show "未通过".
                itemState.setText(verifiedRequire.qualified ? "" : "未通过");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // rel selects the screen that can fix the requirement; unknown values do
                        // nothing on click.
                        switch (rel) {
                            case "avatar": {
                                Intent intent = new Intent(getActivity(), SettingActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "userinfo": {
                                Intent intent = new Intent(getActivity(), MeUpdateActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case "follower": {
                                Intent intent = new Intent(getActivity(), MeFansListActivity.class);
                                // Built as host plus the followers path for the signed-in user's
                                // id; the following row does the same with its own path and extra
                                // key.
                                StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost())
                                        .append(ZBCoolApi.getPathFollowers(SignAnt.getInstance(getActivity()).getId()));
                                intent.putExtra("me_fans_href", stringBuilder.toString());
                                startActivity(intent);
                                break;
                            }
                            case "following": {
                                Intent intent = new Intent(getActivity(), MeFocusListActivity.class);
                                StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost())
                                        .append(ZBCoolApi.getPathFollowing(SignAnt.getInstance(getActivity()).getId()));
                                intent.putExtra("me_focus_href", stringBuilder.toString());
                                startActivity(intent);
                                break;
                            }
                            case "userpoint":
                            case "userlevel": {
                                Intent intent = new Intent(getActivity(), UserActivity.class);
                                // Gives host + "/users/" + id, passed under the same HREF extra
                                // key this fragment reads.
                                StringBuilder stringBuilder = new StringBuilder(ZBCoolApi.getHost())
                                        .append("/users")
                                        .append("/")
                                        .append(SignAnt.getInstance(getActivity()).getId());
                                intent.putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", stringBuilder.toString());
                                startActivity(intent);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        }
        // The status row is added after the requirement rows, so it always comes last.
        View stateView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        stateTv = (TextView) stateView;
        mLlContainer.addView(stateView);
        // Must run before changeState, because the button label reads needInformationInput.
        getCommitUrl(links);
        changeState(isOk);
    }

    @Override
    public void onCommitSuccess(boolean successful) {
        // The screen may have closed while the request ran.
        if (getActivity() == null) {
            return;
        }
        // commitAllowingStateLoss lets the switch happen even if the answer arrives after state
        // was saved.
        if (successful) {
            getFragmentManager().beginTransaction().replace(R.id.container_fl, new HandsOnApplySuccessFragment()).commitAllowingStateLoss();
        } else {
            ToastUtils.showLong(getActivity(), "提交失败，请重新尝试");
        }
    }

    /**
     * Resets the link fields so a link missing from this answer is not kept from an earlier one.
     */
    private void clear() {
        informationUrl = null;
        commitUrl = null;
        needInformationInput = false;
        mLlContainer.removeAllViews();
    }

    /**
     * If several links share a rel, the last one wins; other rel values are ignored.
     */
    private void getCommitUrl(List<Link> links) {
        for (Link link : links) {
            if ("apply".equals(link.rel)) {
                commitUrl = link.href;
            } else if ("qualifications".equals(link.rel)) {//优先判断 apply 是否有连接
                informationUrl = link.href;
                needInformationInput = true;//needInput只要有就为true
            }
        }
    }

    /**
     * Met gives green text and an enabled button; the label is "填写申请资料" when the form step is
     * needed, otherwise "提交".
     */
    private void changeState(boolean isOk) {
        stateTv.setText(isOk ? "恭喜你已满足申请标准" : "很抱歉,您还未满足申请标准");
        stateTv.setTextColor(isOk ? Color.GREEN : Color.RED);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setEnabled(isOk);
        commitButton.setText(needInformationInput ? "填写申请资料" : "提交");
    }

    /**
     * Removes entries through the iterator, which avoids a ConcurrentModificationException; null
     * or empty lists are left as they are.
     */
    private void checkData(List<VerifiedRequire> list) {
        if (list != null && list.size() > 0) {
            Iterator<VerifiedRequire> iterator = list.iterator();
            while (iterator.hasNext()) {
                VerifiedRequire verifiedRequire = iterator.next();
                if (verifiedRequire.min == 0) {
                    iterator.remove();
                }
            }
        }
    }
}
