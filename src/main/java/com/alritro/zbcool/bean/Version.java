package com.alritro.zbcool.bean;

/**
 * Version check reply; versions are strings like "2.0", so compare them part by part rather than
 * as text.
 */
public class Version {
    // "latest":"2.0",
    public String latest;
    // "deprecated":"1.1",
    public String deprecated;
    // url follow
    public String url;
    // message auto msg
    public String message;
}
