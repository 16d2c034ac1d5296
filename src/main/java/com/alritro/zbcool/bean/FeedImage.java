/*
 * One feed photo: its src, int width and height, and a tag list that starts empty rather than
 * null.
 */
package com.alritro.zbcool.bean;

import java.util.ArrayList;
import java.util.List;

public class FeedImage implements IBean {

    public String src;
    /**
     * 标记了通告和扫货相关的商品
     */
    public List<FeedImageTag> tags = new ArrayList<>();

    public int width;
    public int height;


}
