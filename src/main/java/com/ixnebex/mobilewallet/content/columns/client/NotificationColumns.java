/*
 * Describes the notification table, whose rows are linked to a client row, with its content URI,
 * MIME types, columns and CREATE statement.
 */
package com.ixnebex.mobilewallet.content.columns.client;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface NotificationColumns {

	public String TABLE_NAME = "notification";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String ID = BaseColumns._ID;
	/**
	 * The constant is NOTIFICATION_TYPE, but the column it names is type.
	 */
	public static final String NOTIFICATION_TYPE = "type";
	public static final String CLIENT_ID = "client_id";
	public static final String DATA = "data";
	public static final String ERROR_CODE = "error_code";
	public static final String SEVERITY = "severity";
	public static final String PRODUCT_ID = "product_id";

	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ NOTIFICATION_TYPE + " INTEGER NOT NULL, "
			+ ERROR_CODE + " INTEGER, "
			+ PRODUCT_ID + " INTEGER, "
			+ SEVERITY + " INTEGER, "
			+ DATA + " TEXT, " 
			+ CLIENT_ID + " INTEGER, " 
			+ "FOREIGN KEY("+CLIENT_ID+") REFERENCES client(_id) ON DELETE CASCADE" +
	");";
}
