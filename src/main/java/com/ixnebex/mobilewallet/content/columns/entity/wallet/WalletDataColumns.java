/*
 * Defines the wallet_data table, which holds a wallet id and password, the event host and port, a
 * state flag, a mobile check flag and a link to a client entity. It also gives the ALTER
 * statements that add columns to tables created earlier, and the content URI and MIME types.
 * WalletDataMigrator_3_0_2_0 relies on entity_id and wallet_state to match wallet rows to client
 * entities.
 */
package com.ixnebex.mobilewallet.content.columns.entity.wallet;

import android.content.ContentResolver;
import android.net.Uri;

public interface WalletDataColumns {

    String TABLE_NAME = "wallet_data";

    String ID = "_id";
    String WALLET_ID = "wallet_id";
    String WALLET_PASSWD = "wallet_passwd";
    /**
     * The migrators test this column with IS NULL for rows not yet linked and with <> 0 for linked
     * rows.
     */
    String ENTITY_ID = "entity_id";
    String EVENT_HOST = "event_host";
    String EVENT_PORT = "event_port";
    /**
     * WalletDataMigrator_3_0_2_0 selects rows whose value is 2.
     */
    String WALLET_STATE = "wallet_state";
    String MOBILE_CHECK = "mobile_check";

    /**
     * Unlike the other entity tables, this one declares no foreign key, so deleting a
     * client_entity row does not remove wallet rows. mobile_check is absent here and only appears
     * through ALTER_TABLE_ADD_MOBILE_CHECK.
     */
    String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY, "
                    + WALLET_ID + " TEXT, "
                    + WALLET_PASSWD + " TEXT, "
                    + ENTITY_ID + " TEXT, "
                    + EVENT_HOST + " TEXT, "
                    + EVENT_PORT + " INTEGER, "
                    + WALLET_STATE + " INTEGER"
                    + ");";

    /**
     * Each ALTER adds one column to an older table and fails if that column is already present.
     */
    String ALTER_TABLE_ADD_MOBILE_CHECK = "ALTER TABLE " + TABLE_NAME + " ADD " + MOBILE_CHECK + " INTEGER";
    String ALTER_TABLE_ADD_ENTITY_ID =
            "ALTER TABLE " + TABLE_NAME
            + " ADD " + ENTITY_ID + " INTEGER";

    String ALTER_TABLE_ADD_EVENT_HOST = "ALTER TABLE " + TABLE_NAME + " ADD " + EVENT_HOST + " TEXT";
    String ALTER_TABLE_ADD_EVENT_PORT = "ALTER TABLE " + TABLE_NAME + " ADD " + EVENT_PORT + " INTEGER";


    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
}
