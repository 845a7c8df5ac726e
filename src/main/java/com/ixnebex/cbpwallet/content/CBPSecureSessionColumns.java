/*
 * Holds, as static constants, the SECURE_SESSION_TABLE name, its columns, the creation SQL, the
 * ALTER statements that add later columns, and the table's provider URI.
 */
package com.ixnebex.cbpwallet.content;

import android.net.Uri;

public class CBPSecureSessionColumns {
    
    public static final String ID = "_id";
    public static final String TABLE_NAME = "SECURE_SESSION_TABLE";
    public static final String ENTITY_ID = "entity_id";

    public static final String CMS_MPA_ID = "cms_mpa_id";
    public static final String CMS_MK_MAK = "cms_mk_mak";
    public static final String CMS_MK_CONF = "cms_mk_conf";
    public static final String CMS_SK_MAK = "cms_sk_mak";
    public static final String CMS_SK_CONF = "cms_sk_conf";
    public static final String HSM_MODE = "hsm_mode";

    public static final String RNS_MSG = "rns_msg";
    public static final String M2C = "m2c";
    
    public static final String RGK = "rgk";

    public static final String TRANSPORT_KEY = "transport_key";
        
    /**
     * Lacks hsm_mode, transport_key and rgk; those columns come only from the ALTER statements in
     * the provider's last upgrade step, which a new database also replays.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
            " ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            " "+ENTITY_ID+" INTEGER,"+
            " "+CMS_MPA_ID+" BLOB,"+
            " "+CMS_MK_MAK+" BLOB,"+
            " "+CMS_MK_CONF+" BLOB,"+
            " "+CMS_SK_MAK+" BLOB,"+
            " "+CMS_SK_CONF+" BLOB,"+
            " "+RNS_MSG+" BLOB,"+
            " "+M2C+" BLOB);";


    /**
     * entity_id is already in CREATE_TABLE, so on any database built from it this statement fails
     * and the provider's error handling skips it.
     */
    public static final String ALTER_TABLE_ADD_ENTITY_ID = "ALTER TABLE " + TABLE_NAME + " ADD " + ENTITY_ID + " INTEGER";
    public static final String ALTER_TABLE_ADD_HSM_MODE = "ALTER TABLE " + TABLE_NAME + " ADD " + HSM_MODE + " INTEGER";
    /**
     * These two added columns are TEXT, unlike the BLOB key columns in CREATE_TABLE.
     */
    public static final String ALTER_TABLE_ADD_TRANSPORT_KEY = "ALTER TABLE " + TABLE_NAME + " ADD " + TRANSPORT_KEY
            + " TEXT";
    public static final String ALTER_TABLE_ADD_RGK = "ALTER TABLE " + TABLE_NAME + " ADD " + RGK
            + " TEXT";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + CBPWalletContentProvider.AUTHORITY + "/" + TABLE_NAME);
}
