package com.ixnebex.mobilewallet.content.api;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ixnebex.mobilewallet.content.WalletContentProvider;

/**
 * The list of all columns for the client_entity table.
 */
public interface ClientEntityColumns {

    /** Content Uri **/
    public static final Uri    CONTENT_URI                          = Uri.parse("content://"
                                                                            + WalletContentProvider.AUTHORITY + "/"
                                                                            + ClientEntityColumns.TABLE_NAME);

    // Content type
    public static final String CONTENT_TYPE                         = "vnd.android.cursor.dir/vnd.mobilewallet.client_entity";

    // Content item type
    public static final String CONTENT_ITEMTYPE                     = "vnd.android.cursor.item/vnd.mobilewallet.client_entity";

    /** The table name **/
    public static final String TABLE_NAME                           = "client_entity";

    // ***** Columns *****//
    /** Id column name **/
    public static final String ID                                   = BaseColumns._ID;

    /** String constant for foreign keys to Client.ID **/
    public static final String CLIENT_ID                            = "client_id";

    /** String constant for entity type **/
    public static final String ENTITY_TYPE                          = "entity_type";

    /** String constant for entity id **/
    public static final String ENTITY_ID                            = "entity_id";

    /** Create table command **/
    public static final String CREATE_TABLE                         = "CREATE TABLE " + TABLE_NAME
                                                                            + " ("
                                                                            + ID
                                                                            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                                            + CLIENT_ID
                                                                            + " INTEGER, "
                                                                            + ENTITY_TYPE
                                                                            + " INTEGER, "
                                                                            + ENTITY_ID
                                                                            + " TEXT, "
                                                                            + "FOREIGN KEY(" + CLIENT_ID
                                                                            + ") REFERENCES " + ClientColumns.TABLE_NAME
                                                                            + "(" + ClientColumns.ID
                                                                            + ") ON DELETE CASCADE);";

    /** Create deletion trigger command for Wallet Data table **/
    public static final String CREATE_TRIGGER_DELETE_FOR_WALLET_DATA                    = "CREATE TRIGGER DELETE_FOR_WALLET_DATA BEFORE DELETE ON "
                                                                            + TABLE_NAME
                                                                            + " FOR EACH ROW BEGIN DELETE FROM "
                                                                            + "wallet_data"
                                                                            + " WHERE " + "entity_id"
                                                                            + " = old." + ClientEntityColumns.ID + "; END;";
    /** String constant for delete trigger Name **/
    public static final String TRIGGER_DELETE_FOR_WALLET_DATA                    = "DELETE_FOR_WALLET_DATA";

    /** Create deletion trigger command for dependance table **/
    public static final String CREATE_TRIGGER_DELETE_FOR_DEPENDENT_ENTITIES                    = "CREATE TRIGGER DELETE_DEPENDENT_ENTITIES BEFORE DELETE ON "
                                                                            + TABLE_NAME
                                                                            + " FOR EACH ROW BEGIN DELETE FROM "
                                                                            + ClientEntityColumns.TABLE_NAME
                                                                            + " WHERE " + ClientEntityColumns.ID
                                                                            + " in (select " + ClientEntityDependenceColumns.CHILD_ENTITY_ID + " from " +
                                                                            ClientEntityDependenceColumns.TABLE_NAME
                                                                            + " where "
                                                                            + ClientEntityDependenceColumns.MAIN_ENTITY_ID + " = old." + ClientEntityColumns.ID + "); END;";
    /** String constant for delete trigger Name **/
    public static final String TRIGGER_DELETE_FOR_DEPENDENT_ENTITIES                    = "DELETE_DEPENDENT_ENTITIES";


    // Pay attention: WHEN YOU ADD A CONSTRAINT TO A TABLE (FOREIGN KEY OR LIKE THAT)
    // YOU HAVE TO CHANGE THE DB VERSION AND IMPLEMENT A NEW UPGRADE QUEUE.

}
