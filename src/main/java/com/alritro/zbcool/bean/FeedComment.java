package com.alritro.zbcool.bean;

/**
 * One comment on a feed post, tied to it through weibo_id; int fields default to 0 when absent.
 */
public class FeedComment implements IBean {
//    "user_screen_name": "用户63",
//            "user_verified": false,
    public String created_at;

//    "user_id": 63,
    public int user_id;
//    "reply_id": 63,
    public int reply_id;
    public String user_avatar;
//    "weibo_id": 21,
    public int weibo_id;
//    "id": 17,
    public int id;
    public String updated_at;
//    "reply_href": "/u/73",

    public String reply_href;
//    "content": "this is comment",
    public String content;
//    "user_href": "/u/73"
    public String user_href;

    public boolean user_verified;
    public String user_screen_name;
}
