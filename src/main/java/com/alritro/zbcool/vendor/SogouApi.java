/*
 * Holds one constant, the full endpoint URL for the GET_CITY request.
 */
package com.alritro.zbcool.vendor;

/**
 * Sogou api
 */
public class SogouApi {
    public static final String GET_CITY = "http://api.go2map.com/engine/api/ipcity/json";
}
