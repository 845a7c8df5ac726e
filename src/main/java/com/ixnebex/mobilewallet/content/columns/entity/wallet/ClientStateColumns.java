/*
 * Defines how the client_state table is laid out and addressed: column name constants, the CREATE
 * TABLE statement, two ALTER statements that add the SMS code columns, and the content URI and
 * MIME types used for cursors. Each row points at a client_entity row through entity_id. The
 * foreign key's ON DELETE CASCADE removes the row when that entity is deleted, but SQLite enforces
 * this only while foreign key support is switched on for the connection.
 */
package com.ixnebex.mobilewallet.content.columns.entity.wallet;

import android.content.ContentResolver;
import android.net.Uri;

public interface ClientStateColumns {

    String TABLE_NAME = "client_state";

    String ID = "_id";
    String ACTIVE = "active";
    String BLOCKED_STATE = "blocked_state";
    String BLOCKED_UNTIL = "blocked_until";
    String ACTIVATION_DATE = "activationDate";
    String SP_IDENTIFICATION_AVALIABLE = "sp_identification_available";
    /**
     * Holds a JSON array of integer service ids; WalletDataMigrator_3_0_9_X parses it with Gson
     * into Integer[] and skips rows where the parse yields null.
     */
    String SP_IDENTIFICATION_READY = "sp_identification_ready";
    String ENTITY_ID = "entity_id";
    String MSISDN_VALIDATION_STATUS = "msisdn_validation_status";
    String EMAIL_VALIDATION_STATUS = "email_validation_status";
    String CLIENT_EMAIL = "wallet_email";
    String SMS_CODE = "sms_code";
    String SMS_CHECK_CODE = "sms_check_code";

    /**
     * BLOCKED_UNTIL and ACTIVATION_DATE are declared LONG, a type name that SQLite's affinity
     * rules map to NUMERIC. The table is built with sms_code and sms_check_code already present,
     * so a fresh table needs neither ALTER statement.
     */
    String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY, "
                    + ACTIVE + " INTEGER, "
                    + BLOCKED_STATE + " INTEGER, "
                    + BLOCKED_UNTIL + " LONG, "
                    + ACTIVATION_DATE + " LONG, "
                    + SP_IDENTIFICATION_AVALIABLE + " TEXT, "
                    + SP_IDENTIFICATION_READY + " TEXT, "
                    + ENTITY_ID + " INTEGER, "
                    + MSISDN_VALIDATION_STATUS + " TEXT, "
                    + EMAIL_VALIDATION_STATUS + " TEXT, "
                    + CLIENT_EMAIL + " TEXT, "
                    + SMS_CODE + " TEXT, "
                    + SMS_CHECK_CODE + " TEXT, "
                    + "FOREIGN KEY(" + ENTITY_ID + ") REFERENCES client_entity(_id) ON DELETE CASCADE"
                    + ");";

    /**
     * Only for a client_state table created without these columns; running one against a table
     * built by CREATE_TABLE fails because the column already exists.
     */
    String ALTER_TABLE_ADD_SMS_CODE = "ALTER TABLE " + TABLE_NAME + " ADD " + SMS_CODE + " TEXT";
    String ALTER_TABLE_ADD_SMS_CHECK_CODE = "ALTER TABLE " + TABLE_NAME + " ADD " + SMS_CHECK_CODE + " TEXT";

    /**
     * The last path segment is the table name; CONTENT_TYPE describes a result of many rows and
     * CONTENT_ITEMTYPE a single row.
     */
    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
}
