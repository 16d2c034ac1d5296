package com.alritro.belt;

public final class R {
    public static final class drawable {
        public static final int belt_socialize_qzone = 0x7F02003E;
        public static final int belt_socialize_sina = 0x7F02003F;
        public static final int belt_socialize_wechat = 0x7F020040;
        public static final int belt_socialize_wxcircle = 0x7F020041;
    }
    public static final class string {
        public static final int app_name = 0x7f0c0012;
    }
}
