/*
 * Holds one slide: photo, rel, platform, href and string timestamps, plus int position, order and
 * id; it does not implement IBean.
 */
package com.alritro.zbcool.bean;

public class SlideShowData {

    public String created_at;

    public String photo;

//        rel=url
    public String rel;

//        platform=mobile
    public String platform;

    public String updated_at;

//        position=2
    public int position;

//        order=1
    public int order;

//        id=9
    public int id;

    public String href;
}
