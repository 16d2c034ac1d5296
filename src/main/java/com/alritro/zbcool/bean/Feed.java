package com.alritro.zbcool.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed post; photos and user_votes start as empty lists, not null, so a new instance can be
 * iterated without a null check.
 */
public class Feed implements IBean {
    // -- photos, 以下是photos的内容
    //          "width": 2448,
    //          "height": 3264,
    public List<FeedImage> photos = new ArrayList<>();

    //    "id": 15,
    public int id;
    public String created_at;
    public String updated_at;

    // 点赞数
    //    "votes": 13,
    public int votes;
    //    "user_votes": [],
    public List<VoteUser> user_votes = new ArrayList<>();

    //    "city": "广州",
    public String city;
    //    "topic_href": "/topics/0",
    public String topic_href;
    //    "topic_name": "topic_name",
    public String topic_name;
    //    "topic_id": "0",
    public String topic_id;

    public String user_avatar;
    //    "user_screen_name": "用户",
    public String user_screen_name;
    //    "user_verified": true,
    public boolean user_verified;
    //    "user_href": "/u/73",
    public String user_href;

    //    "user_id": 73,
    public int user_id;
    //    "user_ivotethis": false,
    public boolean user_ivotethis;

    //    "ivotethis_href": "/avos/classes/weibos/15/ivotethis",
    public String ivotethis_href;
    //    "comments_href": "/avos/classes/weibos/15/comments",
    //    "detail_href": "/avos/classes/weibos/15",
    public String comments_href;
    public String detail_href;
    //    "votes_href": "/avos/classes/weibos/15/votes"
    public String votes_href;

    /**
     * Holds the comment count; the comment link is in comments_href.
     */
    public int comments;
    //    "content": "123123123 #topic_name#"
    public String content;
}
