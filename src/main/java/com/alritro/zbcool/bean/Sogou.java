/*
 * Holds a status string and a nested SogouResponse with level, city, ip, and the int fields x and
 * y.
 */
package com.alritro.zbcool.bean;

public class Sogou {

    public String status;
    public SogouResponse response;
//                    {"status": "ok",
//                     "response": {"city": "\u5317\u4eac",
//                                  "y": "11686356",
//                                  "ip": "203.0.113.10",
//                                  "x": "3972133",
//                                  "level": "city"}}

    public class SogouResponse {
        public String level;
        /**
         * SogouResponse is a non-static inner class, so building one directly needs an enclosing
         * Sogou instance.
         */
        public int y;
        public int x;
        public String city;
        public String ip;
    }
}
