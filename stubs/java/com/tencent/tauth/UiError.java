// Stand-in for the QQ SDK's UiError (no registry serves the SDK).
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
