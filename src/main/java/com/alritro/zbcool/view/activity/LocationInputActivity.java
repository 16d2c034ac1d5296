/*
 * Collects a location string and a show-or-hide switch and returns both as the activity result.
 * The title-bar confirm button logs an analytics event, then inputDone reads the field and switch
 * and finishes with RESULT_OK. Toggling the switch logs its own on or off event.
 */
package com.alritro.zbcool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class LocationInputActivity extends BaseActivity {

    EditText mEt;

    Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_location_input);
        initTitleBar();
        initInputView();
    }

    private void initTitleBar() {
        ((TextView) $(R.id.title_bar_title_tv)).setText("地址");
        TextView titleBarRightTv = $(R.id.title_bar_right_tv);
        titleBarRightTv.setText("确定");
        titleBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "square_post_location_change");
                inputDone();
            }
        });
    }

    /**
     * The result extras are "location", a String that may be empty, and "isLocationShow", a
     * boolean; the caller must read them under these keys.
     */
    private void inputDone() {
        String locationStr = mEt.getText().toString();
        boolean isShow = mSwitch.isChecked();
        Intent i = new Intent();
        i.putExtra("location", locationStr);
        i.putExtra("isLocationShow", isShow);
        setResult(RESULT_OK, i);
        finish();
    }

    private void initInputView() {
        mEt = $(R.id.location_et);
        mSwitch = $(R.id.swc);
        // Switch changes only log analytics; the checked value is read once, when the user
        // confirms.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MobclickAgent.onEvent(getActivity(), "square_post_location_turn_on");
                } else {
                    MobclickAgent.onEvent(getActivity(), "square_post_location_turn_off");
                }
            }
        });
    }
}
