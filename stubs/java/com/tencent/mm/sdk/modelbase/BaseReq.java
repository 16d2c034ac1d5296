// Stand-in for the WeChat SDK's BaseReq (no registry serves the SDK).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
