/*
 * Second step of the organization verification request: the user picks up to six photos, of which
 * the business licence and organization code photos are required, and then they are uploaded and
 * the request is sent. Each ImageView carries its slot index as a tag, and that index is the
 * picker's request code and selects the entry in mLocalImagePaths, mImageViews and mParamNames.
 * setParams must be called before the view is created, since the fields of the previous step
 * arrive in that map and uploaded photo URLs are added to it. After the upload succeeds,
 * AuthApplyPresenter sends the map, and onComplete reports the result.
 */
package com.alritro.zbcool.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtalio.lib.imagepicker.ImagePickerActivity;
import com.alritro.machao.common.util.ToastUtils;
import com.alritro.zbcool.AuthApplyView;
import com.alritro.zbcool.R;
import com.alritro.zbcool.presenter.AuthApplyPresenter;
import com.alritro.zbcool.util.UpyunUtil;
import com.alritro.zbcool.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AuthApplyOrganizationUploadPhotoFragment extends BaseFragment implements AuthApplyView {
    private static final int ORG_LICENCE_PHOTO = 0;
    private static final int ORG_CODE_PHOTO = 1;
    private static final int ORG_TAX_PHOTO = 2;
    private static final int ORG_TRADEMARK_PHOTO = 3;
    private static final int ORG_AUTH_PHOTO = 4;
    private static final int ORG_OTHER_PHOTO = 5;
    /**
     * Local file paths of the picked photos; a slot is null when nothing was picked for it or its
     * photo was already uploaded.
     */
    String[] mLocalImagePaths = new String[6];
    /**
     * Request parameter names, indexed by the same slot constants as the paths and views.
     */
    String[] mParamNames = {"org_licence_photo_url", "org_code_photo_url", "org_tax_photo_url",
            "org_trademark_photo_url", "org_auth_photo_url", "org_other_photo_url"};
    ImageView[] mImageViews;
    ImageView mIvOrgLicencePhoto;
    ImageView mIvOrgCodePhoto;
    ImageView mIvTaxPhoto;
    ImageView mIvTrademarkPhoto;
    ImageView mIvAuthPhoto;
    ImageView mIvOtherPhoto;
    private Map<String, String> mParams;

    public void setParams(Map<String, String> params) {
        // Keeps the caller's map itself, so URLs stored here also appear in the map held by the
        // information step.
        mParams = params;
    }

    public AuthApplyOrganizationUploadPhotoFragment() {
        // Sized from mLocalImagePaths so the view array has one entry per slot, six in all.
        mImageViews = new ImageView[mLocalImagePaths.length];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParams is null here when setParams was not called before the view was created.
        if (mParams == null || mParams.size() == 0) {//参数为空时资料不完整,返回上一步.
            Log.e("", "资料不完整");
            getActivity().getSupportFragmentManager().popBackStack();
        }
        mView = inflater.inflate(R.layout.fragment_authentication_organization_upload_photo, null);
        initView();
        return mView;
    }

    private void initView() {
        mIvOrgLicencePhoto = $(R.id.iv_org_licence_photo);
        mIvOrgCodePhoto = $(R.id.iv_org_code_photo);
        mIvTaxPhoto = $(R.id.iv_org_tax_photo);
        mIvTrademarkPhoto = $(R.id.iv_org_trademark_photo);
        mIvAuthPhoto = $(R.id.iv_org_auth_photo);
        mIvOtherPhoto = $(R.id.iv_org_other_photo);
        mImageViews[ORG_LICENCE_PHOTO] = mIvOrgLicencePhoto;
        mImageViews[ORG_CODE_PHOTO] = mIvOrgCodePhoto;
        mImageViews[ORG_TAX_PHOTO] = mIvTaxPhoto;
        mImageViews[ORG_TRADEMARK_PHOTO] = mIvTrademarkPhoto;
        mImageViews[ORG_AUTH_PHOTO] = mIvAuthPhoto;
        mImageViews[ORG_OTHER_PHOTO] = mIvOtherPhoto;

        $(R.id.btn_information_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the licence and code photo URLs are in mParams, a tap uploads what is still
                // pending and submits again; otherwise the two required photos must be picked.
                if (checkParams() || checkInput()) {
                    // Each finished item reports its slot index, and its URL is stored under the
                    // matching name; for example, index 2 gives org_tax_photo_url. The request is
                    // sent only when onComplete reports success.
                    UpyunUtil.putASyncImage2Upyun(mLocalImagePaths, new UpyunUtil.OnUploadToUpyunCallBack() {
                        @Override
                        public void onItemComplete(boolean isItemSuccess, int index, String imageUrl) {
                            if (isItemSuccess) {//上传成功的,把路径信息保存到参数，方便下次调用.
                                mParams.put(mParamNames[index], imageUrl);
                                mLocalImagePaths[index] = null;//置空,下次调用时无需再上传
                            }
                        }

                        @Override
                        public void onComplete(boolean isSuccess) {
                            if (isSuccess) {
                                AuthApplyPresenter.putAuth2Net(5, mParams, AuthApplyOrganizationUploadPhotoFragment.this);
                            }
                        }
                    });
                }
            }
        });
        mIvOrgLicencePhoto.setTag(ORG_LICENCE_PHOTO);
        mIvOrgCodePhoto.setTag(ORG_CODE_PHOTO);
        mIvTaxPhoto.setTag(ORG_TAX_PHOTO);
        mIvTrademarkPhoto.setTag(ORG_TRADEMARK_PHOTO);
        mIvAuthPhoto.setTag(ORG_AUTH_PHOTO);
        mIvOtherPhoto.setTag(ORG_OTHER_PHOTO);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                intent.putExtra("select_count_mode", 0);
                // The tag set above is the request code, so onActivityResult knows which slot the
                // picked photo belongs to.
                startActivityForResult(intent, (int) v.getTag());
            }
        };
        mIvOrgLicencePhoto.setOnClickListener(onClickListener);
        mIvOrgCodePhoto.setOnClickListener(onClickListener);
        mIvTaxPhoto.setOnClickListener(onClickListener);
        mIvTrademarkPhoto.setOnClickListener(onClickListener);
        mIvAuthPhoto.setOnClickListener(onClickListener);
        mIvOtherPhoto.setOnClickListener(onClickListener);
    }

    /**
     * True only when both required photo URLs are already in mParams, as after an earlier upload;
     * the other slots are not checked.
     */
    private boolean checkParams() {
        boolean result = false;
        String licenceUrl = mParams.get(mParamNames[ORG_LICENCE_PHOTO]);
        if (!TextUtils.isEmpty(licenceUrl)) {
            String codeUrl = mParams.get(mParamNames[ORG_CODE_PHOTO]);
            if (!TextUtils.isEmpty(codeUrl)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Only the licence and code photos are required. The other four slots may stay empty. A slot
     * whose photo was already uploaded counts as picked.
     */
    private boolean checkInput() {
        boolean result = false;
        // Example: with a licence picked but no code photo and no stored code URL, the second
        // toast is shown and false is returned.
        if (TextUtils.isEmpty(mLocalImagePaths[ORG_LICENCE_PHOTO]) && TextUtils.isEmpty(mParams.get(mParamNames[ORG_LICENCE_PHOTO]))) {
            ToastUtils.showLong(getActivity(), "请选择营业执照照片");
        } else if (TextUtils.isEmpty(mLocalImagePaths[ORG_CODE_PHOTO]) && TextUtils.isEmpty(mParams.get(mParamNames[ORG_CODE_PHOTO]))) {
            ToastUtils.showLong(getActivity(), "请选择组织机构代码证照片");
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Takes the first path of the picker's result list. Removing the stored URL for that
            // slot makes a new pick replace an earlier upload: tapping the tax photo gives request
            // code 2, shows the file in mImageViews[2], stores the path in mLocalImagePaths[2] and
            // drops org_tax_photo_url.
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
            String path = stringArrayListExtra.get(0);
            mImageViews[requestCode].setImageURI(Uri.fromFile(new File(path)));
            mLocalImagePaths[requestCode] = path;
            mParams.remove(mParamNames[requestCode]);
        }
    }

    @Override
    public void onComplete(boolean isSuccess) {
        // The screen may have closed while the request ran.
        if (getActivity() == null) {
            return;
        }
        if (isSuccess) {
            String message = "认证资料提交成功，我们会在5个工作日内完成您的认证审核工作，后续请在消息中心关注您的审核结果通知";
            ShowInformationFragment show = ShowInformationFragment.newInstance(message);
            // commitAllowingStateLoss lets the swap go through even if the activity has already
            // saved its state by the time the result arrives.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, show).commitAllowingStateLoss();
        } else {
            ToastUtils.showLong(getActivity(), "请重新尝试，如多次失败请联系客服");
        }
    }
}
