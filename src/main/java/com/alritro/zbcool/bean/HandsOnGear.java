/*
 * Describes one hands-on gear entry: stock and applied_users as ints, price as a float, string
 * status fields for the user and the entry, and string dates including apply_ended_at and
 * submit_ended_at.
 */
package com.alritro.zbcool.bean;

public class HandsOnGear implements IBean {

    // product: {}

    //    stock=0,
    public int stock;

    public String updated_at;

    // price=0,
    public float price;

    // user_status=not_enrolled,
    public String user_status;

    public String apply_ended_at;

    // weibo_href=
    public String href;

    // name=我是一个新的申请
    public String name;

    // weibo_rel=topic
    public String rel;

    public String cover;

    // required=摄影摄像频道,{x=y},
    public String required;

    // id=1
    public int id;

    public String detail;

    // note=123
    public String note;

    public String submit_ended_at;

    // applied_users=5,
    public int applied_users;

    public String created_at;

    // status=completed
    public String status;

}
