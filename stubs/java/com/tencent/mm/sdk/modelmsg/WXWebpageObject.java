// Stand-in for the WeChat SDK's WXWebpageObject (no registry serves the SDK).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
