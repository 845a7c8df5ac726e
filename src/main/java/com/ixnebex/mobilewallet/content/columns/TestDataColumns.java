/*
 * Names the test_data table, its content URI and MIME types, its columns and the statement that
 * creates it.
 */
package com.ixnebex.mobilewallet.content.columns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface TestDataColumns {

	public String TABLE_NAME = "test_data";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);
	
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;
	
	public static final String ID = BaseColumns._ID;
	public static final String UID = "uid";
	public static final String EXPECTED_RESULT = "expected_result";
	public static final String FILTER = "filter";
	public static final String EXPECTED_STATE = "expected_state";
	public static final String EXPECTED_META = "expected_meta";
	public static final String VALIDATOR = "validator";
	public static final String ACTION = "action";
	public static final String EXPECTED_FAIL_STATE = "expected_fail_state";
	
	/**
	 * Only validator is INTEGER, and every other non-id column is TEXT. The table lists
	 * expected_fail_state before action, the reverse of the constants' order, which matters only
	 * when reading columns by position. AUTOINCREMENT stops deleted ids from being reused.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + 
	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	UID + " TEXT, " +
	EXPECTED_RESULT + " TEXT, " +
	FILTER + " TEXT, " +
	EXPECTED_STATE + " TEXT, " +
	EXPECTED_META + " TEXT, " +
	VALIDATOR + " INTEGER, " +
	EXPECTED_FAIL_STATE + " TEXT, " +
	ACTION + " TEXT" +
	");";
}
