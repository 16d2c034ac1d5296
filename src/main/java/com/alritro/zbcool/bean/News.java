/*
 * Holds one news article: cover pic, title, summary, counts, links and ordering, with the body as
 * an ordered list of NewsParagraph entries and related items in hots. Number fields use Integer,
 * so they stay null when unset.
 */
package com.alritro.zbcool.bean;

import java.util.ArrayList;
import java.util.List;

public class News implements IBean {

    public String pic; //新闻详情，封面

    /**
     * Boxed like every number in this class; unboxing a null value into an int throws
     * NullPointerException.
     */
    public Integer user_id;

    public String edit_href;

    // 标题
    public String title;

    public String comments_href;

    public String created_at;

    // 新闻浏览量
    public Integer views; // - 新闻浏览量

    // 新闻内容
    public List<NewsParagraph> bparagraphs = new ArrayList<>(); // 新闻内容

    public String updated_at;

    // 新闻评论量
    public Integer comments; // -newsfeed_newsexcellentcomment   评论量

    // 新闻简介
    public String summary; // 新闻简介

    // 新闻评论量
    public Integer comment_count; // 新闻评论量

    public String detail_href;

    public String href;

    public Integer bcategory_id;

    public String gravity_score;

    /**
     * Starts as an empty list, as bparagraphs does, so it can be iterated before any data is set.
     */
    public List<NewsHot> hots = new ArrayList<>();

    // 新闻顺序
    public Integer order; // - 新闻顺序

    public Integer id;

    /**
     * Builds a one-line dump of every field, where null Strings print as 'null'. The two lists
     * print through List.toString, so paragraphs use NewsParagraph.toString, while NewsHot has no
     * override and its entries print as class name and hash.
     */
    @Override
    public String toString() {
        return "News{" +
                "pic='" + pic + '\'' +
                ", user_id=" + user_id +
                ", edit_href='" + edit_href + '\'' +
                ", title='" + title + '\'' +
                ", comments_href='" + comments_href + '\'' +
                ", created_at='" + created_at + '\'' +
                ", views=" + views +
                ", bparagraphs=" + bparagraphs +
                ", updated_at='" + updated_at + '\'' +
                ", comments=" + comments +
                ", summary='" + summary + '\'' +
                ", comment_count=" + comment_count +
                ", detail_href='" + detail_href + '\'' +
                ", href='" + href + '\'' +
                ", bcategory_id=" + bcategory_id +
                ", gravity_score='" + gravity_score + '\'' +
                ", hots=" + hots +
                ", order=" + order +
                ", id=" + id +
                '}';
    }

}
