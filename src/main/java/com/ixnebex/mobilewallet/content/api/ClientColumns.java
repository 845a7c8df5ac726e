package com.ixnebex.mobilewallet.content.api;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ixnebex.mobilewallet.content.WalletContentProvider;

/**
 * The list of all columns for the client table.
 * {@link #PACKAGE_NAME} mobilewallet module package name.
 * {@link #CLIENT_ID} Client identifier.
 */
public interface ClientColumns {

    /** Content Uri **/
    public static final Uri    CONTENT_URI              = Uri.parse("content://" + WalletContentProvider.AUTHORITY
                                                                + "/" + ClientColumns.TABLE_NAME);

    // Content type
    public static final String CONTENT_TYPE             = "vnd.android.cursor.dir/vnd.mobilewallet.client";

    // Content item type
    public static final String CONTENT_ITEMTYPE         = "vnd.android.cursor.item/vnd.mobilewallet.client";

    /** The table name **/
    public static final String TABLE_NAME               = "client";

    // ***** Columns *****//

    /** Id column name **/
    public static final String ID                       = BaseColumns._ID;

    /**
     * No constraint applies here, so several clients may share one package name.
     */
    public static final String PACKAGE_NAME             = "package_name";

    /**
     * This column is UNIQUE. Inserting through the provider with an existing client_id replaces
     * that row and creates a new _id. The client_id columns of other tables reference _id, not
     * this column.
     */
    public static final String CLIENT_ID                = "client_id";

    /** Create table command **/
    public static final String CREATE_TABLE             = "CREATE TABLE " + TABLE_NAME + " (" + ID
                                                                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                                + PACKAGE_NAME + " TEXT" + ", " + CLIENT_ID + " TEXT, "
                                                                + "UNIQUE (" + CLIENT_ID + ")" + ");";

    // Pay attention: WHEN YOU ADD A CONSTRAINT TO A TABLE (FOREIGN KEY OR LIKE THAT)
    // YOU HAVE TO CHANGE THE DB VERSION AND IMPLEMENT A NEW UPGRADE QUEUE.
}
