/*
 * Defines the timeout table, with its start time, session id, expected response code and type, a
 * numeric timeout type and the owning operation. The nested TimeoutType enum maps the stored
 * integer type to a named value and back.
 */
package com.ixnebex.mobilewallet.content.columns.operations;

import android.content.ContentResolver;
import android.net.Uri;

public interface TimeoutColumns {

    String TABLE_NAME = "timeout";

    String ID = "_id";
    String OPERATION_ID = "operation_id";

    String START_TIME = "start_time";
    String SESSION_ID = "session_id";
    String RESPONSE_CODE = "response_code";
    String RESPONSE_TYPE = "response_type";
    String TYPE = "type";

    /**
     * START_TIME is declared LONG and so has NUMERIC affinity. Rows are deleted with their
     * client_entity_operation row.
     */
    String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + START_TIME + " LONG,"
            + SESSION_ID + " TEXT,"
            + RESPONSE_CODE + " INTEGER,"
            + RESPONSE_TYPE + " INTEGER,"
            + TYPE + " INTEGER, "
            + OPERATION_ID + " INTEGER, "
            + "FOREIGN KEY("+ OPERATION_ID +") REFERENCES "
            + "client_entity_operation(_id) ON DELETE CASCADE"
            + ");";

    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;

    /**
     * The stored codes are 1 and 3 to 7; code 2 has no constant, so rows holding it cannot be
     * mapped back.
     */
    enum TimeoutType {
        PROCESS(1),
        SEND(3),
        BANK_CARD(4),
        TRANSPORT(5),
        COUPON(6),
        LOYALTY(7);

        private int mCode;
        TimeoutType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Scans values() in order and returns the first match. For example, find(3) returns SEND,
         * while find(2) or find(0) throws IllegalArgumentException.
         */
        public static TimeoutType find(int code) {
            for(TimeoutType value : values()) {
                if(value.getCode() == code) {
                    return value;
                }
            }
            throw new IllegalArgumentException("unsupported timeout code: " + code);
        }
    }
}
