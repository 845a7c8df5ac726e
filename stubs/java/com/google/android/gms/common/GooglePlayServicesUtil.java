/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, not the
 * real library. Play services always counts as available, so the push registration path runs
 * (against the stand-ins in com.google.android.gms.gcm and .iid).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS"
                : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
