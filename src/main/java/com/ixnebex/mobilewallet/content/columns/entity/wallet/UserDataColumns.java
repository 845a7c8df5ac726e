/*
 * Defines the user_data table, which holds a client's personal details: name parts, email, msisdn,
 * birthday, gender, sim id, a password column and free meta info. It also gives the CREATE TABLE
 * statement, the content URI and the MIME types. Each row belongs to a client_entity row through
 * entity_id and is removed with it by the cascading foreign key.
 */
package com.ixnebex.mobilewallet.content.columns.entity.wallet;

import android.content.ContentResolver;
import android.net.Uri;

public interface UserDataColumns {

    String TABLE_NAME = "user_data";

    String ID = "_id";
    String FIRST_NAME = "first_name";
    String MIDDLE_NAME = "middle_name";
    String SECOND_NAME = "second_name";
    String EMAIL = "email";
    String SIM_ID = "sim_id";
    String PASSWD = "passwd";
    String META_INFO = "meta_info";
    String GENDER = "gender";
    /**
     * Declared LONG, so the column has NUMERIC affinity and numeric-looking text is stored as a
     * number.
     */
    String MSISDN = "msisdn";
    String BIRTHDAY = "birthday";
    String ENTITY_ID = "entity_id";

    /**
     * There are no ALTER statements for this table, so CREATE_TABLE is its only schema source.
     */
    String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY, "
                    + FIRST_NAME + " TEXT, "
                    + MIDDLE_NAME + " TEXT, "
                    + SECOND_NAME + " TEXT, "
                    + EMAIL + " TEXT, "
                    + SIM_ID + " TEXT, "
                    + PASSWD + " TEXT, "
                    + META_INFO + " TEXT, "
                    + GENDER + " TEXT, "
                    + MSISDN + " LONG, "
                    + BIRTHDAY + " TEXT, "
                    + ENTITY_ID + " INTEGER, "
                    + "FOREIGN KEY(" + ENTITY_ID + ") REFERENCES client_entity(_id) ON DELETE CASCADE"
                    + ");";

    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + TABLE_NAME;
}
