/*
 * Names WALLET_META_TABLE, its two text columns, the SQL that creates it and its provider URI.
 */
package com.ixnebex.cbpwallet.content;

import android.net.Uri;

public interface CBPWalletMetaColumns {
    
    String ID = "_id";
    String TABLE_NAME = "WALLET_META_TABLE";    
    String PASSWORD = "password";  
    String TEMP_PASSWORD = "temp_password";
    
    /**
     * Created with the other base tables on a new database; no upgrade step alters it.
     */
    String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
            " ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+            
            " "+PASSWORD+" TEXT,"+
            " "+TEMP_PASSWORD+" TEXT"+ ");";
    
    Uri CONTENT_URI = Uri
            .parse("content://" + CBPWalletContentProvider.AUTHORITY + "/" + TABLE_NAME);
}
