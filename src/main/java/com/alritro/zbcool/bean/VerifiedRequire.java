/*
 * Holds one verification requirement: whether it is qualified, its href, name and rel, and the int
 * min.
 */
package com.alritro.zbcool.bean;

public class VerifiedRequire implements IBean {


    //  "qualified": false,
    public boolean qualified;

    //  "href": "/avos/classes/messages?limit=0&up=imessages&q=[{\"user_id\": 63}]",
    public String href;

    //  "name": "videos",
    public String name;
    //  "rel": "count",
    public String rel;
    //  "min": 1
    public int min;

    /**
     * With the sample values it prints VerifiedRequire{qualified=false, href='/avos/...',
     * name='videos', rel='count', min=1}.
     */
    @Override
    public String toString() {
        return "VerifiedRequire{" +
                "qualified=" + qualified +
                ", href='" + href + '\'' +
                ", name='" + name + '\'' +
                ", rel='" + rel + '\'' +
                ", min=" + min +
                '}';
    }
}
