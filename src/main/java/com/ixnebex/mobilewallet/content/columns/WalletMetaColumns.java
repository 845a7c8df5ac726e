/*
 * Describes the wallet_meta table of key/value pairs kept per client id, with its content URI,
 * MIME types, column names and CREATE statement.
 */
package com.ixnebex.mobilewallet.content.columns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface WalletMetaColumns {

	public String TABLE_NAME = "wallet_meta";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String ID = BaseColumns._ID;
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String CLIENT_ID = "client_id";
	public static final String SYNC_STATE = "sync_state";

	/**
	 * key is declared INTEGER, while value and client_id are TEXT. UNIQUE(key, client_id) allows
	 * key 5 once for client a and once for client b, but rejects a second row with 5 and a. A NULL
	 * in either column escapes the check.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, " +
			KEY + " INTEGER, " +
			VALUE + " TEXT, " +
			CLIENT_ID+ " TEXT, " +
			SYNC_STATE+ " INTEGER, " +
			"UNIQUE(" + KEY + "," + 
			CLIENT_ID + ")" +");";
}
