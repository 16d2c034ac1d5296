package com.alritro.zbcool.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload parameters for UpYun storage; policy and signature come twice, once in params and once in
 * xhr_params.
 */
public class Upyun {
//            {"url": "http://v0.api.upyun.com/example-bucket",
//             "action": "POST",
//             "method": "POST",
//             "host": "v0.api.upyun.com",
//             "headers": {},
//             "path": "/example-bucket",
//             "base_url": "http://v0.api.upyun.com",
//             "params": {"policy": "<policy>",
//                        "signature": "<signature>"},
//             "xhr_params": {
//                            "policy": "<policy>",
//                            "signature": "<signature>"}}


    public String url;
    public String action;
    public String method;
    public String host;
    /**
     * Starts as an empty map, not null.
     */
    public Map<String, String> headers = new HashMap<>();

    public String path;
    public String base_url;

    public Params params;

    public XhrParams xhr_params;

    /**
     * Params and XhrParams are non-static inner classes, so each instance is bound to an enclosing
     * Upyun.
     */
    public class Params {
        public String policy;
        public String signature;
    }

    public class XhrParams {
        public String policy;
        public String signature;
    }

}
