/*
 * Declares the client_entity_operation table, its content URI and its MIME types. The table
 * records operations against a client_entity row. Each row belongs to one entity through
 * entity_id. Deleting that entity removes its operation rows through ON DELETE CASCADE, which
 * needs foreign keys enabled on the connection.
 */
package com.ixnebex.mobilewallet.content.api;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ixnebex.mobilewallet.content.WalletContentProvider;

/**
 * The list of all columns for the client_entity_operation table.
 */
public interface ClientEntityOperationColumns {

    /** Content Uri **/
    public static final Uri    CONTENT_URI                      = Uri.parse("content://"
                                                                        + WalletContentProvider.AUTHORITY + "/"
                                                                        + ClientEntityOperationColumns.TABLE_NAME);

    // Content type
    public static final String CONTENT_TYPE                     = "vnd.android.cursor.dir/vnd.mobilewallet.client_entity_operation";

    // Content item type
    public static final String CONTENT_ITEMTYPE                 = "vnd.android.cursor.item/vnd.mobilewallet.client_entity_operation";

    /** The table name **/
    public static final String TABLE_NAME                       = "client_entity_operation";

    // ***** Columns *****//
    /** Id column name **/
    public static final String ID                               = BaseColumns._ID;

    /**
     * Holds client_entity._id as an INTEGER foreign key. This differs from client_entity's own
     * entity_id column of the same name, which is TEXT.
     */
    public static final String ENTITY_ID                        = "entity_id";

    /**
     * Not UNIQUE, so the same uid can appear in several rows. With the provider's CONFLICT_REPLACE
     * inserts, only a colliding explicit _id replaces an existing row.
     */
    public static final String OPERATION_UID                    = "operation_uid";

    public static final String OPERATION_ACTION                 = "operation_action";

    /**
     * This and the next three list columns are plain TEXT; the schema puts no format or constraint
     * on their contents.
     */
    public static final String FAIL_NEW_OPERATIONS_LIST         = "fail_new_operations_list";

    public static final String FAIL_REMOVE_OPERATIONS_LIST      = "fail_remove_operations_list";

    public static final String SUCCESS_NEW_OPERATIONS_LIST      = "success_new_operations_list";

    public static final String SUCCESS_REMOVE_OPERATIONS_LIST   = "success_remove_operations_list";

    /** Create table command **/
    public static final String CREATE_TABLE                     = "CREATE TABLE " + TABLE_NAME + " ("
                                                                        + ID
                                                                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                                        + ENTITY_ID
                                                                        + " INTEGER, "
                                                                        + OPERATION_UID + " TEXT, "
                                                                        + OPERATION_ACTION + " TEXT, "
                                                                        + FAIL_NEW_OPERATIONS_LIST + " TEXT, "
                                                                        + FAIL_REMOVE_OPERATIONS_LIST + " TEXT, "
                                                                        + SUCCESS_NEW_OPERATIONS_LIST + " TEXT, "
                                                                        + SUCCESS_REMOVE_OPERATIONS_LIST + " TEXT, "
                                                                        + "FOREIGN KEY(" + ENTITY_ID + ") REFERENCES "
                                                                        + ClientEntityColumns.TABLE_NAME + "("
                                                                        + ClientEntityColumns.ID + ")"
                                                                        + " ON DELETE CASCADE);";

    // Pay attention: WHEN YOU ADD A CONSTRAINT TO A TABLE (FOREIGN KEY OR LIKE THAT)
    // YOU HAVE TO CHANGE THE DB VERSION AND IMPLEMENT A NEW UPGRADE QUEUE.
}
