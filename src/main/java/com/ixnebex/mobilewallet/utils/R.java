package com.ixnebex.mobilewallet.utils;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f070020;
    }

    public static final class style {
        public static final int AppTheme = 0x7f080002;
        public static final int AppBaseTheme = 0x7f080000;
    }
}
