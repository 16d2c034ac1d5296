/*
 * Holds the personal and organization details sent for verification; every field is a String
 * except gender, an int that stays 0 when unset.
 */
package com.alritro.zbcool.bean;

public class AuthPersonalInfo implements IBean {

    public String mobile;

    // gender=1
    public int gender;

    // org_type=老干部
    public String org_type;

    // org_url=dsfsdfsd
    public String org_url;

    // city="成都"
    public String city;

    public String org_tel;

    public String description;

    // name=市长
    public String name;

    public String org_location;

    public String id_card;

    // org_name=成都市政府
    public String org_name;

    // profession=市政府
    public String profession;

}
