package com.lb.library;

import android.os.Build;

public class VersionUtil {

    /**
     * True on Android 8.0 (API 26) and later.
     */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True on the given API level and later.
     */
    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
