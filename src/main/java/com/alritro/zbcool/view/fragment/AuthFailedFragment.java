/*
 * Shows a failure message with a button that asks the server to start verification again and, on
 * success, swaps in a fresh qualification check screen. newInstance stores the message and the
 * verification type in the arguments; initView reads the message when the view is built, and the
 * button reads the type when tapped.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.AuthCheckInfo;
import com.alritro.zbcool.presenter.AuthApplyPresenter;
import com.alritro.zbcool.view.BaseCallBackView;
import com.alritro.zbcool.view.BaseFragment;

public class AuthFailedFragment extends BaseFragment {

    private static final String EXTRA_ITEMS = "extra_items";
    private static final String EXTRA_TYPE = "extra_type";
    /**
     * Shown whenever the message argument is null or empty.
     */
    private static final String DEFAULT = "申请认证失败，请重新申请";

    public static AuthFailedFragment newInstance(String message, String type) {
        AuthFailedFragment fragment = new AuthFailedFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ITEMS, message);
        args.putString(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the information layout; initView relabels its back button as the reapply button.
        mView = inflater.inflate(R.layout.fragment_show_information, container, false);
        initView();
        updateData();
        return mView;
    }

    private void updateData() {

    }

    private void initView() {

        Button button = $(R.id.btn_back);
        button.setText("重新申请");
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle arguments = getArguments();
                String type = null;
                if(arguments != null){
                    type = arguments.getString(EXTRA_TYPE);
                }
                // A missing or empty type falls back to "0".
                type = TextUtils.isEmpty(type) ? "0" : type;
                // The callback receives the outcome of the reapply request.
                AuthApplyPresenter.updateVerifyAgain(type, new BaseCallBackView<AuthCheckInfo>() {
                    @Override
                    public void onComplete(boolean isSuccess, AuthCheckInfo authCheckInfo) {
                        // The screen may have closed while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        if(isSuccess){
                            // The new check fragment is created without an href and replaces the
                            // content of fl_container, also when the screen is in the background.
                            AuthApplyQualificationCheckFragment fragment = new AuthApplyQualificationCheckFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fl_container, fragment)
                                    .commitAllowingStateLoss();
                        }else{
                            ToastUtils.showLong(getActivity(), "请重新尝试，如多次失败请联系客服");
                        }
                    }
                });
            }
        });

        TextView textView = $(R.id.tv_information);
        String message = getArguments().getString(EXTRA_ITEMS);
        if(TextUtils.isEmpty(message)){
            message = DEFAULT;
        }
        textView.setText(message);
    }
}
