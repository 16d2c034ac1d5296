/*
 * Presents a combined sign-in and sign-up form, plus WeChat and Weibo buttons, and hands every
 * action to SignPresenter. The checked state of signToggleTv selects the mode: checked means sign
 * in with the username field hidden, unchecked means sign up with it shown, and updateSignView
 * keeps the field and labels in step. Empty fields are marked with an error and block the request.
 * The presenter reports back through onSignIn or onSignUp, which share one path that calls the
 * LoginCallBack on success or shows the message in a toast.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.presenter.SignPresenter;
import com.alritro.zbcool.view.BaseFragment;
import com.alritro.zbcool.view.SignView;
import com.umeng.analytics.MobclickAgent;

public class LoginFragment extends BaseFragment implements SignView {

    /**
     * Created in onCreateView after the listeners are set; the click handlers rely on it being
     * non-null.
     */
    private SignPresenter mSignPresenter;

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    /**
     * Set by the host through setLoginCallBack; when it is null, a success is only logged.
     */
    private LoginCallBack loginCallBack;

    EditText mEmailEt;
    EditText mPasswordEt;
    EditText mUserNameEt;
    TextView signTv;
    CheckedTextView signToggleTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other fragments here, the view is not cached, so each call rebuilds the view
        // and a new presenter, and the layout is inflated with no parent.
        mView = inflater.inflate(R.layout.item_login, null);

        initSignView();
        updateSignView();
        mSignPresenter = new SignPresenter(getActivity(), this);

        return mView;
    }

    private void initSignView() {
        $(R.id.wechat_login_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "login_login");
                signInByWechat();
            }
        });
        $(R.id.weibo_login_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "login_login");
                mSignPresenter.signInBySina();
            }
        });
        signTv = $(R.id.sign_tv);
        signTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "login_login");
                // Checked means sign-in mode, matching the state set below.
                if (signToggleTv.isChecked()) {
                    signIn();
                } else {
                    signUp();
                }
            }
        });
        signToggleTv = $(R.id.sign_toggle_tv);
        signToggleTv.setChecked(true); // login
        signToggleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode flips first, then updateSignView reads the new state.
                signToggleTv.toggle();
                updateSignView();
            }
        });
        mEmailEt = $(R.id.email_et);
        mPasswordEt = $(R.id.password_et);
        mUserNameEt = $(R.id.user_name_et);
        // Starts hidden to match the initial sign-in mode; updateSignView sets the same state
        // again right after.
        mUserNameEt.setVisibility(View.GONE);
    }

    private void updateSignView() {
        // For example, checked gives a hidden username field with the button showing the sign-in
        // label; unchecked shows the field with the sign-up label.
        boolean isShowSignIn = signToggleTv.isChecked();
        mUserNameEt.setVisibility(isShowSignIn ? View.GONE : View.VISIBLE);
        signTv.setText(isShowSignIn ? "登录" : "注册");
        signToggleTv.setText(isShowSignIn ? "去注册" : "去登录");
    }

    private void signIn() {
        String email = mEmailEt.getText().toString();
        String password = mPasswordEt.getText().toString();

        // Every field is checked before deciding, so all empty fields show their errors at once
        // instead of only the first.
        boolean hasError = false;
        // Only an empty string is rejected; input made of whitespace passes through to the
        // presenter.
        if (TextUtils.isEmpty(email)) {
            hasError = true;
            mEmailEt.setError("不能为空");
        }
        if (TextUtils.isEmpty(password)) {
            hasError = true;
            mPasswordEt.setError("不能为空");
        }
        if (!hasError) {
            mSignPresenter.signIn(email, password);
        }

    }

    private void signUp() {
        String email = mEmailEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        String userName = mUserNameEt.getText().toString();

        boolean hasError = false;
        if (TextUtils.isEmpty(email)) {
            hasError = true;
            mEmailEt.setError("不能为空");
        }
        if (TextUtils.isEmpty(password)) {
            hasError = true;
            mPasswordEt.setError("不能为空");
        }
        // Sign-up also needs a username, which sign-in never reads.
        if (TextUtils.isEmpty(userName)) {
            hasError = true;
            mUserNameEt.setError("不能为空");
        }
        if (!hasError) {
            mSignPresenter.signUp(email, password, userName);
        }
    }

    private void signInByWechat() {
        mSignPresenter.signInByWechat();
    }

    @Override
    public void onSignIn(boolean isSuccess, String message) {
        if (isSuccess) {
            MobclickAgent.onEvent(getActivity(), "mine_login_ok");
            // Success logs the event first, then notifies the host if a callback was set.
            if (loginCallBack != null){
                loginCallBack.onSuccess();
            }
        } else {
            // A failure logs a different event and shows the presenter's message for a long
            // duration.
            MobclickAgent.onEvent(getActivity(), "mine_login");
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onSignOut(User user) {

    }

    @Override
    public void onSignUp(boolean isSuccess, String message) {
        // A sign-up result is handled exactly like a sign-in, with the same events, callback and
        // toast.
        onSignIn(isSuccess, message);
    }

    @Override
    public void navigateUserFeedList() {

    }

    @Override
    public void navigateLogin() {

    }

    /**
     * Implemented by the host to react when sign-in or sign-up succeeds.
     */
    public interface LoginCallBack{
        void onSuccess();
    }
}
