/*
 * Names the cbp_transaction table, its columns, its creation SQL and its provider URI; the
 * provider creates this table only in its last upgrade step.
 */
package com.ixnebex.cbpwallet.content;

import android.net.Uri;

public interface CBPTransactionsColumns {

    String ID = "_id";
    String TABLE_NAME = "cbp_transaction";
    String SERVICE_REFERENCE = "service_reference";
    String USED_AT = "used_at";
    String TOKEN_ID = "token_id";
    String META = "meta";
    
    /**
     * UNIQUE on token_id makes a replace-on-conflict insert of a known token replace the earlier
     * row.
     */
    String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+
            " ("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            " "+SERVICE_REFERENCE+" TEXT,"+
            " "+USED_AT+" LONG,"+
            " "+TOKEN_ID+" ID,"+
            " "+META+" TEXT,"+
            " UNIQUE("+TOKEN_ID+"));";
    
    Uri CONTENT_URI = Uri
            .parse("content://" + CBPWalletContentProvider.AUTHORITY + "/" + TABLE_NAME);
}
