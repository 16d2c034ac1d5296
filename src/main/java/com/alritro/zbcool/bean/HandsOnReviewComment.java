/*
 * Holds one comment on a hands-on review article: the author's id, name, avatar, link and verified
 * flag, the content, string timestamps, and int id and article_id.
 */
package com.alritro.zbcool.bean;

public class HandsOnReviewComment implements IBean {

    //    "user_id": 63,
    public int user_id;
    public String user_screen_name;
    public String user_avatar;
    //    "user_href": "/u/63",
    public String user_href;
    //    "user_verified": true,
    public boolean user_verified;

    public String created_at;
    public String updated_at;

    //    "content": "这个可以有",
    public String content;
    //    "id": 5
    public int id;

    public int article_id;

}
