/*
 * Holds an error: an int code plus message, reason and log_message strings.
 */
package com.alritro.zbcool.bean;

public class ZBCoolError implements IBean {
    public int code;
    public String message;
    public String reason;
    public String log_message;

}
