/*
 * Gathers the server host choice and the relative request paths as constants. Every non-empty path
 * starts with a slash and neither host ends with one, so a host followed by a path joins into one
 * URL.
 */
package com.alritro.zbcool.vendor;

public class ZBCoolApi {

    /**
     * Read on each getHost call and neither final nor private, so setting it at runtime switches
     * later calls to the development host.
     */
    public static boolean IS_DEBUG = false;

    public static final String HOST_DEVELOPMENT = "http://dev.api-host.example";
    public static final String HOST_PRODUCTION = "http://api-host.example";

    // Feed api
    public static final String PATH_FEED = "/square";
    public static final String PATH_FOLLOWERS = "/followers";
    public static final String PATH_FOLLOWING = "/following";

    public static final String PATH_FEED_CATEGORY = "/board/topics";
    // News api
    public static final String PATH_NEWS = "/blogs";

    // Gear api
    public static final String PATH_SCENE = "/scenes";
    public static final String PATH_STORAGE = "/storage";

    // Hands on api
    public static final String PATH_HANDS_ON = "";
    public static final String PATH_HANDS_ON_GEAR = "/handson/products";
    public static final String PATH_HANDS_ON_REVIEW = "/handson/articles";

    // Me api
    public static final String PATH_USER = "/users";

    // Search api
    public static final String PATH_SEARCH = "/auto_search";

    // auth api
    public static final String PATH_SIGNIN = "/signin";
    public static final String PATH_SIGNUP = "/signup";
    public static final String AUTH_WEIXIN = "/auth/weixin/callback";
    public static final String AUTH_SINA = "/auth/weibo/callback";

    public static final String PATH_NOTIFICATION = "/notifications";
    public static final String PATH_VERSION = "/update";

    public static final String PATH_SLIDE_SHOW = "/focus_photos";

    public static Config config;

    public static String getHost() {
        return IS_DEBUG ? HOST_DEVELOPMENT: HOST_PRODUCTION;
    }

    /**
     * Example: userid "42" gives "/users/42/following", and a null userid is appended as the text
     * "null".
     */
    public static String getPathFollowing(String userid) {
        StringBuffer sb = new StringBuffer(PATH_USER);
        sb.append("/");
        sb.append(userid);
        sb.append(PATH_FOLLOWING);
        return sb.toString();
    }

    /**
     * Same shape as getPathFollowing, e.g. userid "42" gives "/users/42/followers".
     */
    public static String getPathFollowers(String userid) {
        StringBuffer sb = new StringBuffer(PATH_USER);
        sb.append("/");
        sb.append(userid);
        sb.append(PATH_FOLLOWERS);
        return sb.toString();
    }

    static class Config {
        boolean isDebug;
    }
}
