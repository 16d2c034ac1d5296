/*
 * Shows a fixed confirmation screen after an application is submitted. onCreateView inflates the
 * layout once and caches it in mView, then initView wires the back button to finish the host
 * activity, switches off pull-to-refresh and adds one inflated text row per entry in items to the
 * container.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseFragment;

public class HandsOnApplySuccessFragment extends BaseFragment {

    SwipeRefreshLayout mSrl;
    LinearLayout mLlContainer;

    /**
     * Each string becomes one row, in array order, inside mLlContainer.
     */
    private String[] items = new String[]{"申请提交成功,随后我们会公布申请成功名单", "请保持手机畅通"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view stops initContainer from adding the rows a second time when
        // the fragment's view is requested again.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_hands_on_success, container, false);
        initView();
        updateData();
        return mView;
    }

    private void updateData() {

    }

    private void initView() {
        $(R.id.btn_information_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        initSwipeRefreshLayout();
        initContainer();
    }

    private void initSwipeRefreshLayout() {
        mSrl = $(R.id.srl);
        // The refresh gesture is disabled; the listener below only clears the spinner if
        // refreshing is ever started another way.
        mSrl.setEnabled(false);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSrl.setRefreshing(false);
            }
        });
        mSrl.setColorSchemeResources(R.color.style_color_primary, android.R.color.holo_red_light);
    }

    private void initContainer() {
        mLlContainer = $(R.id.ll_container);
        for (String tempItem : items) {
            // attachToRoot is false so the row gets layout params from mLlContainer but is added
            // explicitly by addView below.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hands_on_information_success, mLlContainer, false);
            TextView itemTv = (TextView) itemView.findViewById(R.id.tv_name_for_information);
            itemTv.setText(tempItem);
            mLlContainer.addView(itemView);
        }
    }
}
