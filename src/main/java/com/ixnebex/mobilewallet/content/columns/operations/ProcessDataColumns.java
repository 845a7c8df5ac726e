/*
 * Defines the process_data table, a string key/value store scoped by session and tied to a
 * client_entity_operation row. It also gives the CREATE TABLE statement, the content URI and the
 * MIME types.
 */
package com.ixnebex.mobilewallet.content.columns.operations;

import android.content.ContentResolver;
import android.net.Uri;

public interface ProcessDataColumns {

    String TABLE_NAME = "process_data";

    String ID = "_id";
    String SESSION = "session";
    String KEY = "key";
    String VALUE = "value";
    String OPERATION_ID = "operation_id";

    /**
     * UNIQUE(session, key) allows one value per key in each session; inserting the same pair again
     * violates the constraint unless the caller picks a conflict strategy. Rows go away with their
     * operation through ON DELETE CASCADE.
     */
    String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SESSION + " TEXT, "
                    + KEY + " TEXT, "
                    + VALUE + " TEXT, "
                    + OPERATION_ID + " INTEGER, "
                    + "UNIQUE(" + SESSION + "," + KEY + "), "
                    + "FOREIGN KEY(" + OPERATION_ID + ") REFERENCES "
                    + "client_entity_operation(_id) ON DELETE CASCADE"
                    + ");";

    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
}
