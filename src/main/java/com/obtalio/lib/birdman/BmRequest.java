package com.obtalio.lib.birdman;

import android.widget.ImageView;

/**
 * One image load. A res of 0 means none.
 */
public class BmRequest {
    public String url;
    public ImageView imageView;
    public int width;
    public int height;
    public int errorRes;
    public int placeholderRes;

    public BmRequest(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }
}
