/*
 * Holds one hot item listed in News.hots: title, Integer id, pic, links and gravity_score.
 */
package com.alritro.zbcool.bean;

public class NewsHot implements IBean {
    public String title;
    public Integer id;
    public String pic;
    public String created_at;
    public String href;
    public String detail_href;
    public String gravity_score;
}
