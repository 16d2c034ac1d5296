/*
 * Callback with a single method that reports whether an operation completed successfully.
 */
package com.alritro.zbcool;

public interface AuthApplyView {
    void onComplete(boolean isSuccess);
}
