/*
 * Holds one comment on a news item: blogs_id, the author's id, name, avatar, link and verified
 * flag, the content, reply fields and the int id.
 */
package com.alritro.zbcool.bean;

public class NewsComment implements IBean {

//    "blogs_id": 224,
    public int blogs_id;

//    "reply_href": "/u/9",
   public String reply_href;

   public String user_screen_name;

   public String created_at;

//    "reply": 0,
   public int reply;

//    "user_id": 9,
   public int user_id;

//    "user_verified": true,
    public boolean user_verified;

    public String updated_at;

    public String user_avatar;

    public String content;

//    "user_href": "/u/9",
    public String user_href;

//    "reply_num": 0,
    public int reply_num;

//    "id": 1,
    public int id;
}
