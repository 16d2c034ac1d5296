package com.alritro.zbcool.bean;

/**
 * One review article; per the samples, content holds HTML while summery holds plain text.
 */
public class HandsOnReview implements IBean {

    //    "product_id": "54167fb2e4b04908dc91ad96",
//    "user_id": 136,
    public int user_id;
    public String product_id;

    public String cover;

//    "href": "/tests/1/articles/new",
    public String href;

    public String created_at;
    public String updated_at;

    public String title;
    //        "id": 3,
    public int id;
    //        "comments": 0
    public int comments;

//    "content": "<p>我是一段评测内容..</p>",
    public String content;

//  "summery": "我是一段评测内容...",
    public String summery;

    //    "rel": "file",
    public String rel;

}
