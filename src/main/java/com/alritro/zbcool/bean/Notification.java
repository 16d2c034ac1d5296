package com.alritro.zbcool.bean;

/**
 * One notification; readed and index_readed are strings such as "0", so test them as text, not as
 * booleans.
 */
public class Notification implements IBean {
    public String created_at;
//        "votes": "0",
    public String votes;
//        "id": "n_59",
    public String id;
//        "rel": "comment",
    public String rel;
//        "name": "conversation",
    public String name;
//        "user_href": "/u/63",
    public String user_href;
//        "user_id": "63",
    public String user_id;
//        "index_readed": "0",
    public String index_readed;
    public String visited_at;
    public String user_avatar;
//        "readed": "0",
    public String readed;
    public String updated_at;
//        "user_verified": false,
    public boolean user_verified;
    public String user_screen_name;
//        "desc": "评论了你的消息",
    public String desc;
//        "href": "/conversations/c_98",
    public String href;
    public String delete_notification_href;
}
