/*
 * Shows the personal form of the verification request: seven text fields, with gender typed in as
 * text. When saved applicant data comes from the second factory, the fields are filled from it and
 * disabled, and the commit button is hidden, so the screen only displays. Otherwise a commit tap
 * runs checkInput to build params from the fields. It then opens the personal photo step on top of
 * this fragment and passes it that same map.
 */
package com.alritro.zbcool.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.AuthPersonalInfo;
import com.alritro.zbcool.view.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class AuthApplyPersonalInformationInputFragment extends BaseFragment {
    public static final String EXTRA_KEY = "extra_key";
    EditText mEtName;
    EditText mEtGender;
    EditText mEtCity;
    EditText mEtProfession;
    EditText mEtMobile;
    EditText mEtIdCard;
    EditText mEtDescription;
    String[] paramKeys = {"name", "gender", "city", "profession", "mobile", "id_card", "description"};
    /**
     * Sized from paramKeys, so index i of the fields and of the keys always match.
     */
    EditText[] editTexts = new EditText[paramKeys.length];
    private Map<String, String> params = new HashMap<>();

    public static AuthApplyPersonalInformationInputFragment newInstance() {
        return new AuthApplyPersonalInformationInputFragment();
    }

    public static AuthApplyPersonalInformationInputFragment newInstance(AuthPersonalInfo authPersonalInfo) {
        AuthApplyPersonalInformationInputFragment informationInputFragment = new AuthApplyPersonalInformationInputFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY, authPersonalInfo);
        informationInputFragment.setArguments(args);
        return informationInputFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_authentication_personal_input, container, false);
        initView();
        return mView;
    }

    private void initView() {
        View button = $(R.id.btn_information_commit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    AuthApplyPersonalUploadPhotoFragment authApplyUploadPhotoFragment = new AuthApplyPersonalUploadPhotoFragment();
                    authApplyUploadPhotoFragment.setParams(params);
                    // Added with this fragment hidden and put on the back stack, so Back returns
                    // to the filled-in form.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fl, authApplyUploadPhotoFragment).hide(AuthApplyPersonalInformationInputFragment.this).addToBackStack(null).commit();
                }
            }
        });

        editTexts[0] = mEtName = $(R.id.et_name);
        editTexts[1] = mEtGender = $(R.id.et_gender);
        editTexts[2] = mEtCity = $(R.id.et_city);
        editTexts[3] = mEtProfession = $(R.id.et_profession);
        editTexts[4] = mEtMobile = $(R.id.et_mobile);
        editTexts[5] = mEtIdCard = $(R.id.et_id_card);
        editTexts[6] = mEtDescription = $(R.id.et_description);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Only a non-null info object switches the form to read-only; with no arguments the
            // form stays editable and empty.
            AuthPersonalInfo authPersonalInfo = (AuthPersonalInfo) arguments.getSerializable(EXTRA_KEY);
            if (authPersonalInfo != null) {
                mEtName.setText(authPersonalInfo.name);
                // A gender of 1 shows 男; any other value shows 女.
                mEtGender.setText(authPersonalInfo.gender == 1 ? "男" : "女");
                mEtCity.setText(authPersonalInfo.city);
                mEtProfession.setText(authPersonalInfo.profession);
                mEtMobile.setText(authPersonalInfo.mobile);
                mEtIdCard.setText(authPersonalInfo.id_card);
                mEtDescription.setText(authPersonalInfo.description);
                for (int i = 0; i < editTexts.length; i++) {
                    editTexts[i].setEnabled(false);
                }
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds params on every tap, clearing it first so no value from an earlier attempt is kept.
     * It returns false at the first empty field, which is marked with an error, or at a gender
     * that is neither 男 nor 女, which gets a toast instead; the map then holds only the fields
     * before the failure.
     */
    private boolean checkInput() {
        boolean result = false;
        params.clear();
        for (int i = 0; i < paramKeys.length; i++) {
            String text = editTexts[i].getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                editTexts[i].setError("内容不能为空");
                return result;
            }
            // Gender is sent as a code: 男 becomes "1" and 女 becomes "2", the same codes the
            // read-only branch turns back into text.
            if (i == 1) {
                if ("男".equals(text.trim())) {
                    params.put(paramKeys[i], "1");
                } else if ("女".equals(text.trim())) {
                    params.put(paramKeys[i], "2");
                } else {
                    ToastUtils.showLong(getActivity(), "请填写正确的性别");
                    return result;
                }
            } else {
                params.put(paramKeys[i], text);
            }
        }
        Log.e("", "params=" + params.keySet());
        result = true;
        return result;
    }
}
