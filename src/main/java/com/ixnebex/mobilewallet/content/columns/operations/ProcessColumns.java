/*
 * Defines the process table, with one row per session of an operation. A row holds the last
 * response code and type, a result id, flags, a state and the owning client_entity_operation id.
 * It also gives the CREATE TABLE statement, the content URI and the MIME types. Rows are removed
 * when their operation row is deleted, through the cascading foreign key.
 */
package com.ixnebex.mobilewallet.content.columns.operations;

import android.content.ContentResolver;
import android.net.Uri;

public interface ProcessColumns {

    String TABLE_NAME = "process";

    String ID = "_id";
    String LAST_CODE = "last_code";
    String LAST_TYPE = "last_type";
    String RESULT_ID = "result_id";
    /**
     * The constant's column string is "failed"; code must use the constant, not the name, to reach
     * this column.
     */
    String TIMEOUTED = "failed";
    String FOREGROUND = "foreground";
    String NOT_VALUABLE = "not_valuable";
    String OPERATION_ID = "operation_id";
    String STATE = "state";
    String SESSION = "session";


    /**
     * AUTOINCREMENT stops SQLite from reusing the _id of a deleted row. UNIQUE(session) rejects a
     * second row with the same session string, while several rows with a NULL session are still
     * allowed.
     */
    String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + LAST_CODE + " INTEGER, "
                    + LAST_TYPE + " INTEGER, "
                    + RESULT_ID + " INTEGER, "
                    + TIMEOUTED + " INTEGER, "
                    + FOREGROUND + " INTEGER, "
                    + NOT_VALUABLE + " INTEGER, "
                    + OPERATION_ID + " INTEGER, "
                    + STATE + " INTEGER, "
                    + SESSION + " TEXT, "
                    + "UNIQUE (" + SESSION + "), "
                    + "FOREIGN KEY(" + OPERATION_ID + ") REFERENCES "
                    + "client_entity_operation(_id) ON DELETE CASCADE"
                    + ");";

    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
}
