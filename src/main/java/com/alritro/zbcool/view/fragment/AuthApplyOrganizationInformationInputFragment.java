/*
 * Shows the organization form of the verification request: nine text fields, the first of which is
 * picked from a fixed list of five organization types. When the fragment is opened with saved
 * applicant data through the second factory, every field is filled from that data and disabled,
 * and the commit button is hidden, so the screen only displays. Otherwise a commit tap runs
 * checkInput, which copies the trimmed field texts into params. It then opens the photo step on
 * top of this fragment and hands it that same params map, to which the photo step adds its own
 * entries.
 */
package com.alritro.zbcool.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.AuthPersonalInfo;
import com.alritro.zbcool.view.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class AuthApplyOrganizationInformationInputFragment extends BaseFragment {
    public static final String EXTRA_KEY = "extra_key";
    EditText mEtOrgType;
    EditText mEtOrgName;
    EditText mEtOrgUrl;
    EditText mEtOrgLocation;
    EditText mEtOrgMobile;
    EditText mEtName;
    EditText mEtMobile;
    EditText mEtIdCard;
    EditText mEtDescription;
    /**
     * Holds the nine fields in the same order as paramKeys, so index i of one matches index i of
     * the other; checkInput and the read-only setup both loop over it.
     */
    EditText[] editTexts = new EditText[9];
    String[] paramKeys = {"org_type", "org_name", "org_url", "org_location", "org_tel", "name", "mobile", "id_card",
            "description"};
    private Map<String, String> params = new HashMap<>();

    public static AuthApplyOrganizationInformationInputFragment newInstance() {
        return new AuthApplyOrganizationInformationInputFragment();
    }

    /**
     * Stores the info under EXTRA_KEY as a Serializable argument; initView reads it back and
     * switches the form to read-only.
     */
    public static AuthApplyOrganizationInformationInputFragment newInstance(AuthPersonalInfo authPersonalInfo) {
        AuthApplyOrganizationInformationInputFragment informationInputFragment = new AuthApplyOrganizationInformationInputFragment();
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
        mView = inflater.inflate(R.layout.fragment_authentication_organization_input, container, false);
        initView();
        return mView;
    }

    private void initView() {
        View button = $(R.id.btn_information_commit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    AuthApplyOrganizationUploadPhotoFragment authApplyUploadPhotoFragment = new AuthApplyOrganizationUploadPhotoFragment();
                    authApplyUploadPhotoFragment.setParams(params);
                    // The photo fragment is added and this one hidden rather than replaced, and
                    // the step goes on the back stack, so Back returns to this form with its
                    // fields as they were.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fl, authApplyUploadPhotoFragment).hide(AuthApplyOrganizationInformationInputFragment.this).addToBackStack(null).commit();
                }
            }
        });

        editTexts[0] = mEtOrgType = $(R.id.et_org_type);
        // A type is stored as its position plus one: picking 俱乐部 (which = 2) sets the text to that
        // label and puts "3" under org_type. The read-only branch maps the number back through the
        // same array.
        final String[] types = {"品牌", "店铺", "俱乐部", "互动策划公司", "其他组织"};
        mEtOrgType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEtOrgType.setText(types[which]);
                        params.put(paramKeys[0], String.valueOf(which + 1));
                    }
                }).show();
            }
        });
        editTexts[1] = mEtOrgName = $(R.id.et_org_name);
        editTexts[2] = mEtOrgUrl = $(R.id.et_org_url);
        editTexts[3] = mEtOrgLocation = $(R.id.et_org_addr);
        editTexts[4] = mEtOrgMobile = $(R.id.et_org_mobile);
        editTexts[5] = mEtName = $(R.id.et_name);
        editTexts[6] = mEtMobile = $(R.id.et_mobile);
        editTexts[7] = mEtIdCard = $(R.id.et_id_card);
        editTexts[8] = mEtDescription = $(R.id.et_description);
        Bundle arguments = getArguments();
        if (arguments != null) {
            AuthPersonalInfo authPersonalInfo = (AuthPersonalInfo) arguments.getSerializable(EXTRA_KEY);
            if (authPersonalInfo != null) {
                for (int i = 0; i < editTexts.length; i++) {
                    editTexts[i].setEnabled(false);
                }
                String org_type_str = authPersonalInfo.org_type;
                // Defaults to 1, the first label, when org_type can't be parsed; a value of "4"
                // shows 互动策划公司.
                int org_type = 1;
                try {
                    org_type = Integer.parseInt(org_type_str);
                } catch (Exception e) {

                }
                mEtOrgType.setText(types[org_type - 1]);
                mEtOrgName.setText(authPersonalInfo.org_name);
                mEtOrgUrl.setText(authPersonalInfo.org_url);
                mEtOrgLocation.setText(authPersonalInfo.org_location);
                mEtOrgMobile.setText(authPersonalInfo.org_tel);
                mEtName.setText(authPersonalInfo.name);
                mEtMobile.setText(authPersonalInfo.mobile);
                mEtIdCard.setText(authPersonalInfo.id_card);
                mEtDescription.setText(authPersonalInfo.description);
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops at the first empty field, marks it with an error and returns false, so the fields
     * after it are neither checked nor copied. Index 0 is checked only for text, because its param
     * holds the numeric code put there by the type dialog, not the label. The map is not cleared,
     * so each tap overwrites earlier values key by key.
     */
    private boolean checkInput() {
        boolean result = true;
        for (int i = 0; i < editTexts.length; i++) {
            String text = editTexts[i].getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                result = false;
                editTexts[i].setError("内容不能为空");
                return result;
            }
            if (i != 0) {
                params.put(paramKeys[i], text);
            }
        }
        Log.e("", "params=" + params.keySet());
        return result;
    }
}
