/*
 * Receives the verification requirements with related links, and whether committing the check
 * succeeded.
 */
package com.alritro.zbcool.view;

import com.alritro.zbcool.bean.Link;
import com.alritro.zbcool.bean.VerifiedRequire;

import java.util.List;

/**
 * Callback interface for HandsOnApplyQualificationCheckFragment
 */
public interface HandsOnApplyQualificationCheckView {

    /**
     * Both lists arrive together in one call.
     */
    public void onHandsOnApplyQualificationCheckInfo(List<VerifiedRequire> list, List<Link> links);

    public void onCommitSuccess(boolean success);
}
