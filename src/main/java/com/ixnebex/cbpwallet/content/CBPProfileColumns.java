/*
 * Names the USER_PROFILE table, its columns, its creation SQL, the ALTER statements for the
 * encrypted profile and size columns, and its provider URI.
 */
package com.ixnebex.cbpwallet.content;

import android.net.Uri;

public interface CBPProfileColumns {
    
    String ID = "_id";
    String TABLE_NAME = "USER_PROFILE";
    String SERVICE_REFERENCE_COLUMN = "service_reference";
    String CARD_PROFILE_COLUMN = "card_profile";
    String CARD_PROFILE_SIZE_COLUMN = "card_profile_size";
    String UPDATE_STATE_COLUMN = "update_state";
    String ENCRYPTED_CARD_PROFILE_COLUMN = "encrypted_card_profile";
    
    /**
     * UNIQUE on service_reference means a replace-on-conflict insert for an existing reference, as
     * the provider performs, deletes the old row and stores the new one under a new _id.
     */
    String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
            " ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            " "+SERVICE_REFERENCE_COLUMN+" TEXT,"+
            " "+ENCRYPTED_CARD_PROFILE_COLUMN+" BLOB,"+
            " "+CARD_PROFILE_SIZE_COLUMN+" INTEGER,"+
            " "+CARD_PROFILE_COLUMN+" TEXT,"+
            " "+UPDATE_STATE_COLUMN+" INTEGER,"+
            " UNIQUE("+SERVICE_REFERENCE_COLUMN+"));";
    
    String ALTER_TABLE_ADD_ENCRYPTED_PROFILE = "ALTER TABLE "+TABLE_NAME+" ADD "+ENCRYPTED_CARD_PROFILE_COLUMN+" BLOB";
    String ALTER_TABLE_ADD_PROFILE_SIZE= "ALTER TABLE "+TABLE_NAME+" ADD "+CARD_PROFILE_SIZE_COLUMN+" INTEGER";
    
    Uri CONTENT_URI = Uri
            .parse("content://" + CBPWalletContentProvider.AUTHORITY + "/" + TABLE_NAME);
}
