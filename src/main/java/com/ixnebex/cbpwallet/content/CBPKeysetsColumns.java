/*
 * Names the KEYS_STORAGE table and its columns, the SQL that creates it, the ALTER statements that
 * add the encrypted keyset and size columns to older databases, and the provider URI for the
 * table.
 */
package com.ixnebex.cbpwallet.content;

import android.net.Uri;

public interface CBPKeysetsColumns {
    
    String ID = "_id";
    String TABLE_NAME = "KEYS_STORAGE";
    String SERVICE_REFERENCE_COLUMN = "service_reference";
    String CREATION_TIME_COLUMN = "creation_time";
    String KEYSET_COLUMN = "keyset";
    String ENCRYPTED_KEYSET_COLUMN = "encrypted_keyset";
    String KEYSET_SIZE_COLUMN = "keyset_size";
    
    /**
     * Already contains the encrypted keyset and size columns, so on a new database the later ALTER
     * statements fail and the provider skips them.
     */
    String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
            " ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            " "+SERVICE_REFERENCE_COLUMN+" TEXT,"+
            " "+CREATION_TIME_COLUMN+" LONG,"+
            " "+ENCRYPTED_KEYSET_COLUMN+" BLOB,"+
            " "+KEYSET_SIZE_COLUMN+" INTEGER,"+
            " "+KEYSET_COLUMN+" TEXT); ";
    
    String ALTER_TABLE_ADD_ENCRYPTED_KEYSET = "ALTER TABLE "+TABLE_NAME+" ADD "+ENCRYPTED_KEYSET_COLUMN+" BLOB";
    String ALTER_TABLE_ADD_KEYSET_SIZE= "ALTER TABLE "+TABLE_NAME+" ADD "+KEYSET_SIZE_COLUMN+" INTEGER";
    
    Uri CONTENT_URI = Uri
            .parse("content://" + CBPWalletContentProvider.AUTHORITY + "/" + TABLE_NAME);
}
