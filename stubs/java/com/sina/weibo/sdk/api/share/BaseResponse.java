// Stand-in for the Weibo SDK's BaseResponse (no registry serves the SDK).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
