/*
 * Holds a feed topic as three strings: id, name and href.
 */
package com.alritro.zbcool.bean;

public class FeedTopic implements IBean {

    // id=55455687e4b0242fbd137fa9
    public String id;
    public String name;
    public String href;

}
