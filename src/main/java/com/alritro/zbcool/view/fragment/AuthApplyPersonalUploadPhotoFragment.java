/*
 * Lets the user pick up to four photos (both ID card sides required, two others optional), uploads
 * the picked ones with UpyunUtil and then submits the collected form through AuthApplyPresenter.
 * setParams must hand over the map from the earlier input step before the view is created. That
 * map is then shared: upload callbacks write each photo URL into it under the name at the same
 * index, and picking a new photo removes the stale URL. The submission result comes back through
 * onComplete, which shows a confirmation screen or a toast.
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
import java.util.List;
import java.util.Map;

/**
 * 功能：认证申请，上传图片，确认提交
 */
public class AuthApplyPersonalUploadPhotoFragment extends BaseFragment implements AuthApplyView {

    /**
     * Each constant is at once the tag of one ImageView, the request code sent to the image picker
     * and the index into mLocalImagePaths and mParamNames, so the four values must stay 0 to 3 in
     * the order of mParamNames.
     */
    private static final int IDENTITY_CARD_FRONT = 0;
    private static final int IDENTITY_CARD_BACK = 1;
    private static final int OTHER_PHOTO_1 = 2;
    private static final int OTHER_PHOTO_2 = 3;

    ImageView mIvIdentityCardFront;
    ImageView mIvIdentityCardBack;
    ImageView mIvOtherPhoto1;
    ImageView mIvOtherPhoto2;
    /**
     * Form fields gathered by the earlier input step and finally submitted; photo URLs are added
     * here under the names in mParamNames.
     */
    private Map<String, String> mParams;
    /**
     * Paths of photos picked but not yet uploaded; an entry becomes null once its upload succeeds,
     * so it is not resent on a later tap.
     */
    String[] mLocalImagePaths = new String[4];
    String[] mParamNames = new String[]{"id_card_photo_front_url", "id_card_photo_back_url", "other_photo_1_url", "other_photo_2_url"};

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without form data the fragment pops itself off the back stack, yet it still inflates and
        // returns its view in this call.
        if (mParams == null || mParams.size() == 0) {
            Log.e("", "资料不完整");
            getActivity().getSupportFragmentManager().popBackStack();
        }
        mView = inflater.inflate(R.layout.fragment_authentication_personal_upload_photo, null);
        initView();
        return mView;
    }

    private void initView() {
        mIvIdentityCardFront = $(R.id.iv_identity_card_front);
        mIvIdentityCardBack = $(R.id.iv_identity_card_back);
        mIvOtherPhoto1 = $(R.id.iv_other_photo_1);
        mIvOtherPhoto2 = $(R.id.iv_other_photo_2);
        $(R.id.btn_information_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once both ID card URLs are in mParams, a tap uploads what is still pending and
                // submits again; otherwise both ID card photos must be picked.
                if (checkParams() || checkInput()) {
                    // onItemComplete reports single photos by index and onComplete the whole
                    // batch; the form is submitted only when the batch reports success.
                    UpyunUtil.putASyncImage2Upyun(mLocalImagePaths, new UpyunUtil.OnUploadToUpyunCallBack() {
                        @Override
                        public void onItemComplete(boolean isItemSuccess, int position, String url) {
                            if (isItemSuccess) {
                                // position indexes both arrays, so the URL lands under the field
                                // name of the photo it came from, and clearing the path keeps a
                                // retry from uploading it again.
                                mParams.put(mParamNames[position], url);
                                mLocalImagePaths[position] = null;
                            }
                        }

                        @Override
                        public void onComplete(boolean isSuccess) {
                            if (isSuccess) {
                                // The result arrives in this fragment's onComplete, since the
                                // fragment is passed as the view.
                                AuthApplyPresenter.putAuth2Net(0, mParams, AuthApplyPersonalUploadPhotoFragment.this);
                            }
                        }
                    });
                }
            }

        });
        mIvIdentityCardFront.setTag(IDENTITY_CARD_FRONT);
        mIvIdentityCardBack.setTag(IDENTITY_CARD_BACK);
        mIvOtherPhoto1.setTag(OTHER_PHOTO_1);
        mIvOtherPhoto2.setTag(OTHER_PHOTO_2);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                intent.putExtra("select_count_mode", 0);
                // The tag set above becomes the request code, which onActivityResult uses to know
                // which slot the picked photo belongs to.
                startActivityForResult(intent, (Integer) v.getTag());
            }
        };
        mIvIdentityCardFront.setOnClickListener(onClickListener);
        mIvIdentityCardBack.setOnClickListener(onClickListener);
        mIvOtherPhoto1.setOnClickListener(onClickListener);
        mIvOtherPhoto2.setOnClickListener(onClickListener);
    }

    private boolean checkParams() {
        // Returns true only when both ID card URLs are non-empty in mParams, that is after both
        // sides were uploaded and neither was picked again since.
        String front_url = mParams.get(mParamNames[IDENTITY_CARD_FRONT]);
        if (TextUtils.isEmpty(front_url)) {
            Log.e("DEBUG", "front_url is null");
            return false;
        }
        String back_url = mParams.get(mParamNames[IDENTITY_CARD_BACK]);
        if (TextUtils.isEmpty(back_url)) {
            Log.e("DEBUG", "back_url is null");
            return false;
        }
        return true;
    }

    /**
     * Front and back ID photos are required and the other two are optional. The toast names the
     * first missing one. A photo that was already uploaded counts as picked.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(mLocalImagePaths[IDENTITY_CARD_FRONT]) && TextUtils.isEmpty(mParams.get(mParamNames[IDENTITY_CARD_FRONT]))) {
            ToastUtils.showLong(getActivity(), "请选择身份证正面照片");
            return false;
        }
        if (TextUtils.isEmpty(mLocalImagePaths[IDENTITY_CARD_BACK]) && TextUtils.isEmpty(mParams.get(mParamNames[IDENTITY_CARD_BACK]))) {
            ToastUtils.showLong(getActivity(), "请选择身份证背面照片");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so the earlier photo and URL stay.
        if (resultCode == Activity.RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used.
            String path = list.get(0);
            switch (requestCode) {
                case IDENTITY_CARD_FRONT:
                    mIvIdentityCardFront.setImageURI(Uri.fromFile(new File(path)));
                    break;
                case IDENTITY_CARD_BACK:
                    mIvIdentityCardBack.setImageURI(Uri.fromFile(new File(path)));
                    break;
                case OTHER_PHOTO_1:
                    mIvOtherPhoto1.setImageURI(Uri.fromFile(new File(path)));
                    break;
                case OTHER_PHOTO_2:
                    mIvOtherPhoto2.setImageURI(Uri.fromFile(new File(path)));
                    break;
            }
            // Storing the new path and dropping the old URL makes the next tap upload this photo.
            // Example: after both ID sides were uploaded, picking the back again removes its URL,
            // checkParams then fails, checkInput passes on the local path, and the back is
            // uploaded again before resubmitting.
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
            // commitAllowingStateLoss lets the swap to the confirmation screen go through even if
            // the activity state was already saved.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, show).commitAllowingStateLoss();
        } else {
            ToastUtils.showLong(getActivity(), "请重新尝试，如多次失败请联系客服");
        }
    }
}
