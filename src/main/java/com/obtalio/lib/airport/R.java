package com.obtalio.lib.airport;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131492882;

        public string() {
        }
    }
}
