// Stand-in for the Weibo SDK's ImageObject (no registry serves the SDK).
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
