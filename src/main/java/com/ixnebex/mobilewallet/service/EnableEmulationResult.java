/*
 * Enumerates the outcomes of enabling emulation and decides which of them count as success.
 * EMULATION_OPERATION_FAILED is still accepted on devices whose brand contains "sony" or that run
 * API level 19 or newer.
 */
package com.ixnebex.mobilewallet.service;

import android.os.Build;
import android.text.TextUtils;

public enum EnableEmulationResult {
    SUCCESS,
    ALREADY_EXECUTED,
    IGNORED,
    APDU_SESSION_FAILED,
    EMULATION_OPERATION_FAILED,
    OPEN_CONNECTION_OPERATION_FAILED,
    CLOSE_CONNECTION_OPERATION_FAILED,
    PERMISSION_DENIED,
    UNEXPECTED_FAIL;

    private static final int KITKAT_VERSION_CODE = 19;

    /**
     * Accepts SUCCESS, ALREADY_EXECUTED and IGNORED; every other result, and null, gives false.
     */
    public static boolean isSuccess(EnableEmulationResult result) {
        boolean res = false;
        if (result == EMULATION_OPERATION_FAILED) {
            res = isLabelAvailable() || Build.VERSION.SDK_INT >= KITKAT_VERSION_CODE;
        } else if (result == SUCCESS || result == ALREADY_EXECUTED || result == IGNORED) {
            res = true;
        }
        return res;
    }

    /**
     * Stricter than isSuccess: ALREADY_EXECUTED and IGNORED give false here, as does null.
     */
    public static boolean isFirstSuccess(EnableEmulationResult result) {
        boolean res = true;
        if (result == EMULATION_OPERATION_FAILED) {
            res = isLabelAvailable() || Build.VERSION.SDK_INT >= KITKAT_VERSION_CODE;
        } else if (result != SUCCESS) {
            res = false;
        }
        return res;
    }

    private static boolean isLabelAvailable() {
        String brand = Build.BRAND;
        // Lower-cases the brand first, so "Sony" and "SONY" both match.
        return !TextUtils.isEmpty(brand) && brand.toLowerCase().contains("sony");
    }

}
