/*
 * Names the PERMISSIONS table, its columns, its content URI and the statement that creates it, so
 * the provider and its callers share one set of names.
 */
package com.ixnebex.mobilewallet.authorization.provider.content;

import android.net.Uri;

public interface RulesColumns {
    String TABLE_NAME = "PERMISSIONS";
    String API_KEY    = "api_key";
    String ID         = "_id";
    String SIGNATURE  = "signature";

    String PERMISSIONS  = "permissions";
    String PACKAGE_NAME = "package_name";

    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.authorization.contentprovider/" + TABLE_NAME);

    /**
     * The UNIQUE clause allows one row per api_key, so a second insert with the same key violates
     * the constraint.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
        " (" +
        ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        API_KEY + " TEXT, " +
        SIGNATURE + " TEXT, " +
        PERMISSIONS + " TEXT, " +
        PACKAGE_NAME + " TEXT, " +
        "UNIQUE(" + API_KEY + ")" +
        ");";
}
