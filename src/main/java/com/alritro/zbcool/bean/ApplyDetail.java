/*
 * Holds an application's text fields: name, address, QQ, phoneNUm, experience, job, plan and
 * beGoodAt, all as strings.
 */
package com.alritro.zbcool.bean;

public class ApplyDetail implements IBean {

    public String name;

    public String address;
    public String QQ;
    public String phoneNUm;
    public String experience;
    public String job;
    public String plan;
    public String beGoodAt;

}
