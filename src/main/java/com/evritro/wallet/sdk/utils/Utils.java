/*
 * Builds content URIs for tables under one fixed content provider authority.
 */
package com.evritro.wallet.sdk.utils;

import android.net.Uri;

public class Utils {
    public static Uri getMAPIURI(String tableName) {
        return Uri.parse("content://com.evritro.walletagent.mwapicontentprovider/" + tableName);
    }
}
