package com.alritro.zbcool.bean;

/**
 * A user entry in a follow list; sex and the counts are ints that default to 0 when unset.
 */
public class MeFocusFansUser implements IBean {

    //  "user_id": "66",
    public int user_id;

    //  "is_following": false,
    public boolean is_following;
    //  "is_follower": true,
    public boolean is_follower;
    //  "ifollow_count": 7,
    public int ifollow_count;
    //  "follower_count": 0,
    public int follower_count;

    //  "user_href": "/u/66",
    public String user_href;
    //  "following_href": "/u/66/following",
    public String following_href;
    //  "description": "我是自由人",
    public String description;
    public String avatar;
    public String screen_name;

    public int sex;
    public String city;
}
