/*
 * Declares the client_entity_dependence table, its content URI and its MIME types. Each row links
 * a main client_entity row to a child client_entity row for one client. The
 * DELETE_DEPENDENT_ENTITIES trigger on client_entity reads main_entity_id and child_entity_id here
 * to delete a main entity's children. The entity_main_dependance_and_product view joins on
 * child_entity_id. The cascades declared here apply only on connections with foreign keys enabled,
 * as the provider's onOpen arranges.
 */
package com.ixnebex.mobilewallet.content.api;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ixnebex.mobilewallet.content.WalletContentProvider;

/**
 * The list of all columns for the client_entity_dependence table.
 */
public interface ClientEntityDependenceColumns {

    /** Content Uri **/
    public static final Uri    CONTENT_URI                      = Uri.parse("content://"
                                                                        + WalletContentProvider.AUTHORITY + "/"
                                                                        + ClientEntityDependenceColumns.TABLE_NAME);

    // Content type
    public static final String CONTENT_TYPE                     = "vnd.android.cursor.dir/vnd.mobilewallet.client_entity_dependence";

    // Content item type
    public static final String CONTENT_ITEMTYPE                 = "vnd.android.cursor.item/vnd.mobilewallet.client_entity_dependence";

    /** The table name **/
    public static final String TABLE_NAME                       = "client_entity_dependence";

    // ***** Columns *****//
    /** Id column name **/
    public static final String ID                               = BaseColumns._ID;

    /**
     * Built from the client table name and its _id column, so the value is client_id. It is an
     * INTEGER foreign key to client._id, and deleting the client cascades to these rows.
     */
    public static final String CLIENT_ID                        = ClientColumns.TABLE_NAME + ClientColumns.ID;

    /**
     * References client_entity._id with cascade. Deleting a main entity removes its rows here, and
     * before that the client_entity delete trigger deletes the child entities listed against it.
     */
    public static final String MAIN_ENTITY_ID                   = "main_entity_id";

    /**
     * Also references client_entity._id with cascade and is UNIQUE, so an entity is the child of
     * at most one main entity. Under the provider's CONFLICT_REPLACE inserts, a second row for the
     * same child replaces the first.
     */
    public static final String CHILD_ENTITY_ID                  = "child_entity_id";

    /**
     * Stored as TEXT beside the integer child id, with no UNIQUE or foreign key constraint of its
     * own.
     */
    public static final String CHILD_ENTITY_STRING_ID           = "child_entity_string_id";

    /** Create table command **/
    public static final String CREATE_TABLE                     = "CREATE TABLE " + TABLE_NAME + " ("
                                                                        + ID
                                                                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                                        + CLIENT_ID
                                                                        + " INTEGER, "
                                                                        + MAIN_ENTITY_ID
                                                                        + " INTEGER, "
                                                                        + CHILD_ENTITY_ID
                                                                        + " INTEGER, "
                                                                        + CHILD_ENTITY_STRING_ID
                                                                        + " TEXT, "
                                                                        + "UNIQUE(" + CHILD_ENTITY_ID + ")" + ", "
                                                                        + "FOREIGN KEY(" + CLIENT_ID + ") REFERENCES "
                                                                        + ClientColumns.TABLE_NAME + "("
                                                                        + ClientColumns.ID + ") ON DELETE CASCADE, "
                                                                        + "FOREIGN KEY(" + MAIN_ENTITY_ID
                                                                        + ") REFERENCES " + ClientEntityColumns.TABLE_NAME
                                                                        + "(" + ClientEntityColumns.ID + ")"
                                                                        + " ON DELETE CASCADE, " + "FOREIGN KEY("
                                                                        + CHILD_ENTITY_ID + ") REFERENCES "
                                                                        + ClientEntityColumns.TABLE_NAME + "("
                                                                        + ClientEntityColumns.ID + ")"
                                                                        + " ON DELETE CASCADE);";

    // Pay attention: WHEN YOU ADD A CONSTRAINT TO A TABLE (FOREIGN KEY OR LIKE THAT)
    // YOU HAVE TO CHANGE THE DB VERSION AND IMPLEMENT A NEW UPGRADE QUEUE.
}
