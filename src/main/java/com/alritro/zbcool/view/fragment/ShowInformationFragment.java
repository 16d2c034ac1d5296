/*
 * Shows one message passed in through its arguments, with a back button that finishes the hosting
 * activity. When the message is null or empty, a default suggestion prompt is shown instead.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseFragment;

public class ShowInformationFragment extends BaseFragment {

    private static final String EXTRA_ITEMS = "extra_items";

    /**
     * Text shown when no message is supplied.
     */
    private static final String DEFAULT = "欢迎给装备酷提改善建议";

    /**
     * Stores the message under EXTRA_ITEMS; initView reads it back from the arguments.
     */
    public static ShowInformationFragment newInstance(String message) {
        ShowInformationFragment showInformationFragment = new ShowInformationFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ITEMS, message);
        showInformationFragment.setArguments(args);
        return showInformationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_show_information, container, false);
        initView();
        updateData();

        return mView;
    }

    private void initView() {
        $(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        TextView textView = $(R.id.tv_information);

        // Arguments exist when the fragment comes from newInstance, which always sets them.
        String message = getArguments().getString(EXTRA_ITEMS);

        // A null or empty message falls back to DEFAULT.
        if (TextUtils.isEmpty(message)) {
            message = DEFAULT;
        }

        textView.setText(message);

    }

    private void updateData() {

    }
}
