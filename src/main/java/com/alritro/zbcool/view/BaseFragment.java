/*
 * Base fragment that keeps its activity in mActivity between onAttach and onDetach, and points
 * mFragment at itself in onCreate. It also owns one progress dialog, which onDestroy hides.
 */
package com.alritro.zbcool.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected View mView;

    protected BaseFragment mFragment;

    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setProgressDialogShow(false);
    }

    /**
     * Creates the dialog lazily from mActivity, so showing it needs the fragment attached, and
     * later calls reuse it. Exceptions from show and dismiss are caught and ignored.
     */
    protected void setProgressDialogShow(boolean show) {
        if (show) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity);
            }
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("载入中，请稍候...");
            mProgressDialog.setIndeterminate(true);
            try {
                mProgressDialog.show();
            } catch (Exception e) {

            }
        } else {
            if (null != mProgressDialog) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A subclass must set mView first. The cast is unchecked, so a wrong type throws where the
     * result is assigned.
     */
    public <T extends View> T $(int id) {
        return (T) mView.findViewById(id);
    }
}
