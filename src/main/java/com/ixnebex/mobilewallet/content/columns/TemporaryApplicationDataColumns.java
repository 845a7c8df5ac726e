/*
 * Defines the key/value table for temporary application data, with its content URI, MIME types,
 * columns and CREATE statement.
 */
package com.ixnebex.mobilewallet.content.columns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface TemporaryApplicationDataColumns {
	public String TABLE_NAME = "temporary_application_data";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;
	
	public static final String ID = BaseColumns._ID;
	public static final String KEY = "key";
	public static final String VALUE = "value";

	/**
	 * UNIQUE(key) makes a second insert of the same key fail under the default conflict rule,
	 * unless the insert names another conflict algorithm. Rows with a NULL key are not bound by
	 * it.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY + " TEXT, " + VALUE+ " TEXT, " +
			"UNIQUE(" + KEY + "));";
}
