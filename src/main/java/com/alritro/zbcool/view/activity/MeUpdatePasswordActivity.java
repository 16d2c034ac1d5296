/*
 * Lets the user change their password. The title bar's confirm action reads three text fields,
 * stops at the first problem it finds, and otherwise passes the old and new passwords to
 * MeUpdatePresenter. The presenter reports the result through the MeUpdateView callbacks
 * onUpdateSuccess and onUpdateFail. The presenter is created in onCreate after the layout is
 * inflated.
 */
package com.alritro.zbcool.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.MeUpdatePresenter;
import com.alritro.zbcool.view.BaseActivity;
import com.alritro.zbcool.view.MeUpdateView;

public class MeUpdatePasswordActivity extends BaseActivity implements MeUpdateView {

    private MeUpdatePresenter mMeUpdatePresenter;

    EditText mPasswordOldEt;

    EditText mPasswordNewEt;

    EditText mPasswordNewConfirmEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The activity passes itself as the view, so the presenter can answer with the update
        // callbacks below.
        mMeUpdatePresenter = new MeUpdatePresenter(mActivity, this);
    }

    private void initView() {
        setContentView(R.layout.activity_me_update_password);
        initTitleBar();
        initPasswordView();
    }

    private void initTitleBar() {
        TextView titleTv = $(R.id.title_bar_title_tv);
        titleTv.setText("修改密码");

        View leftView = $(R.id.title_bar_left_tv);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        TextView rightTv = $(R.id.title_bar_right_tv);
        rightTv.setText("确定");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordUpdate();
            }
        });
    }

    private void initPasswordView() {
        mPasswordOldEt  = $(R.id.password_old_et);
        mPasswordNewEt = $(R.id.password_new_et);
        mPasswordNewConfirmEt =  $(R.id.password_new_confirm_et);
    }

    /**
     * Checks run in a fixed order: an empty old password, then an empty new password, then a
     * mismatch with the confirmation. Each check marks its field and returns, so only one kind of
     * error shows at a time. For example, old "a", new "b" and confirm "c" fail the third check
     * and send no request. An empty confirmation with a non-empty new password also fails the
     * equality check.
     */
    private void passwordUpdate() {
        String passwordOld = mPasswordOldEt.getText().toString();
        if (TextUtils.isEmpty(passwordOld)) {
            mPasswordOldEt.setError("不能为空");
            return;
        }

        String passwordNew = mPasswordNewEt.getText().toString();
        if (TextUtils.isEmpty(passwordNew)) {
            mPasswordNewEt.setError("不能为空");
            return;
        }

        String passwordConfirmNew = mPasswordNewConfirmEt.getText().toString();
        if (!passwordNew.equals(passwordConfirmNew)) {
            mPasswordNewEt.setError("两次密码输入不一致");
            mPasswordNewConfirmEt.setError("两次密码输入不一致");
            return;
        }
        mMeUpdatePresenter.putPassword(passwordOld, passwordNew);
    }

    private void navigateBack() {
        finish();
    }

    /**
     * On success the user is told, and the screen closes through the same path as the back button.
     */
    @Override
    public void onUpdateSuccess(User userNew) {
        Toast.makeText(mActivity, "修改成功", Toast.LENGTH_LONG).show();
        navigateBack();
    }

    @Override
    public void onUpdateFail() {
        Toast.makeText(mActivity, "修改失败", Toast.LENGTH_LONG).show();
    }
}
