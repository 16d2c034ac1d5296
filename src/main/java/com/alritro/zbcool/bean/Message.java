/*
 * Holds one message; every field is a String, including id, user_id and votes, so numeric values
 * are kept as text.
 */
package com.alritro.zbcool.bean;

public class Message implements IBean {
    // 123456，
    public String content;

    // msg_from=custom,
    public String msg_from;

    public String created_at;
    // "id": "m_247",
    public String id;

    public String updated_at;

//    "user_id": "139",
    public String user_id;

    public String user_avatar;
    public String user_href;
    public String user_screen_name;
//    "votes": 0
    public String votes;

}
