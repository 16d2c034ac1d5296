/*
 * Holds one tag on a feed photo: type, title, the int ids pbid and tag_id, three links, and x and
 * y kept as strings.
 */
package com.alritro.zbcool.bean;

import java.io.Serializable;

public class FeedImageTag implements Serializable, IBean {
    public String type;

    public String tag_href;
    public String weibo_href;
    public String photo_src;

    public int pbid;
    public String title;
    public int tag_id;

    public String x;
    public String y;
}
