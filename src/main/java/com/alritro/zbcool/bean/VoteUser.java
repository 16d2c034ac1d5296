package com.alritro.zbcool.bean;

/**
 * A user who voted on a feed post; user_id is an int, 0 when unset.
 */
public class VoteUser implements IBean {
    public String user_avatar;
        // "user_screen_name": "用户66",
    public String user_screen_name;
        // "user_id": 66,
    public int user_id;
        // "user_verified": false,
    public boolean user_verified;
        // "user_description": "描述信息",
    public String user_description;
        // "user_href": "/u/66"
    public String user_href;
}
