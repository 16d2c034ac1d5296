/*
 * Holds a user profile: identity, counters, verification, level and credit, location, avatars,
 * follow flags and links, with links and scenes as lists that start empty. UserScene is an inner
 * class that describes one scene and whether the user is interested in it. toString prints every
 * field except user_href on one line.
 */
package com.alritro.zbcool.bean;

import java.util.ArrayList;
import java.util.List;

public class User implements IBean {

    public int unread_notification_count;

    /**
     * Each Link pairs a rel name with an href and the accepted method, such as GET or POST; the
     * list starts empty, not null.
     */
    public List<Link> links = new ArrayList<>();

    /**
     * Non-static inner class, so each instance is tied to an enclosing User; unlike User, it does
     * not implement IBean.
     */
    public class UserScene {
        //		"id": 2,
        public int id;
        //		"href": "/scene/2/p",
        public String href;
        //		"name": "影音娱乐",
        public String name;
        //		"is_interest": false
        public boolean is_interest;
    }

    /**
     * Starts empty so callers can iterate it before any scene is set.
     */
    public List<UserScene> scenes = new ArrayList<>();


    // {"id":66,
    public int id;

    public String screen_name;
    // "user_name":null,
    public String user_name;

    // "email":"example1@example.com",
    public String email;
    // "unread_message_count":0,
    public int unread_message_count;

    // "description":null,
    public String description;
    // "user_verified_desc":null,
    public String user_verified_desc;

    // "is_active":true,
    public boolean is_active;
    // "open_report":false,
    public boolean open_report;

    // "user_verified":true,
    public boolean user_verified;
    // "user_verified_type":null,
    public String user_verified_type;

    // "sex":1,
    public int sex;
    // "follow_count":7,
    // "following_count":0,
    // "follower_count":57,
    public int follower_count;

    // "square_posts":17,
    // "is_recommended":false,

    // "square_comments":0,
    public int square_comments;

    // "is_following":false,
    public boolean is_following;
    // "is_follower":true,
    public boolean is_follower;


    public String city;
    // "country":null,
    public String country;


    // "is_sign_today":true,
    // "signed_days":7,
    public int signed_days;
    // "level":2,
    public int level;
    /**
     * An int that stays 0 when unset, like the other int counters in this class.
     */
    public int credit;

    // "birthday":null,
    public String birthday;
    // "age_level":19,
    public String age_level;


    public int ifollow_count;
    // "state":null,
    public String state;

    public String user_href;
    // "href":"/u/69",
    public String href;
    // "following_href":"/u/69/following",
    public String following_href;

    public String avatar;
    public String avatar_original;

    public String created_at;
    public String updated_at;
    public String visited_at;

    public String random;


    /**
     * Separate from is_following; both flags exist and toString prints both.
     */
    public boolean following;



    /**
     * Concatenates the fields in its own order rather than in declaration order. Null Strings
     * print as 'null', so a user with id 66 and no screen_name shows id=66 and screen_name='null'.
     * A new field appears in the output only if it is added here by hand.
     */
    @Override
    public String toString() {
        return "User{" +
                "unread_notification_count=" + unread_notification_count +
                ", links=" + links +
                ", random='" + random + '\'' +
                ", avatar_original='" + avatar_original + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", sex=" + sex +
                ", visited_at='" + visited_at + '\'' +
                ", square_posts='" + square_posts + '\'' +
                ", age_level='" + age_level + '\'' +
                ", id=" + id +
                ", is_block=" + is_block +
                ", city='" + city + '\'' +
                ", user_verified=" + user_verified +
                ", state='" + state + '\'' +
                ", follower_count=" + follower_count +
                ", user_name='" + user_name + '\'' +
                ", email='" + email + '\'' +
                ", unread_message_count=" + unread_message_count +
                ", description='" + description + '\'' +
                ", user_verified_desc='" + user_verified_desc + '\'' +
                ", is_active=" + is_active +
                ", open_report=" + open_report +
                ", birthday='" + birthday + '\'' +
                ", signed_days=" + signed_days +
                ", user_verified_type=" + user_verified_type +
                ", screen_name='" + screen_name + '\'' +
                ", level=" + level +
                ", country='" + country + '\'' +
                ", created_at='" + created_at + '\'' +
                ", scenes=" + scenes +
                ", credit=" + credit +
                ", is_sign_today=" + is_sign_today +
                ", avatar='" + avatar + '\'' +
                ", following=" + following +
                ", square_comments=" + square_comments +
                ", is_recommended=" + is_recommended +
                ", ifollow_count=" + ifollow_count +
                ", is_following=" + is_following +
                ", is_follower=" + is_follower +
                ", following_href='" + following_href + '\'' +
                ", href='" + href + '\'' +
                '}';
    }

    /**
     * Declared after toString, which can still read it because a field is visible across the whole
     * class body.
     */
    public boolean is_block;
    /**
     * Kept as a String, so toString prints it inside quotes.
     */
    public String square_posts;
    public boolean is_sign_today;
    public boolean is_recommended;
}
