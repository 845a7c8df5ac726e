package com.evritro.wallet.sdk.common;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, or an su binary in one of
 * the usual places.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/system/app/Superuser.apk"
    };

    public static boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary();
    }

    private static boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
