/*
 * Holds the table name, content URIs, MIME types, column names and CREATE statement for the mock
 * table. As interface fields, every one is implicitly public static final.
 */
package com.ixnebex.mobilewallet.content.columns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface MockColumns {

	public String TABLE_NAME = "mock";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String ID = BaseColumns._ID;
	public static final String CPLC = "cplc";
	public static final String KEY_SET = "keyset";

	/**
	 * AUTOINCREMENT stops SQLite from reusing the id of a deleted row. keyset is declared before
	 * cplc, which matters only when columns are read by position.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_SET + " TEXT," + CPLC + " TEXT" + ");";

}
