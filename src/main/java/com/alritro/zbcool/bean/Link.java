package com.alritro.zbcool.bean;

/**
 * One hypermedia link; accept names the HTTP method to use with href.
 */
public class Link implements IBean {
    //		"rel": "create",
    public String rel;
    //		"href": "/classes/token2s",
    public String href;
    // GET, POST, PUT, DEL
    //		"accept": "POST"
    public String accept;
}
