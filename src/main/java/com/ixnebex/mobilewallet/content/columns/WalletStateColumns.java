/*
 * Gives the wallet_state table's content URI, MIME types, columns and CREATE statement.
 */
package com.ixnebex.mobilewallet.content.columns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface WalletStateColumns {
	
	public String TABLE_NAME = "wallet_state";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;
	
	public static final String ID = BaseColumns._ID;
	public static final String DEFAULT_CARD_STATE = "default_card_state";
	public static final String DEFAULT_MIFARE_STATE = "default_mifare_state";
	public static final String DEFAULT_CARD = "default_card";
	public static final String DEFAULT_MIFARE = "default_mifare";
	public static final String ACTIVE_CARD = "active_card";
	public static final String ACTIVE_MIFARE = "active_mifare";
	
	/**
	 * Card and mifare each get an INTEGER state plus TEXT columns for the default and the active
	 * one. _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid. An insert
	 * that omits it takes one above the largest id present, which may reuse a deleted id.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, " +
			DEFAULT_CARD_STATE + " INTEGER, " +
			DEFAULT_MIFARE_STATE + " INTEGER, " +
			DEFAULT_CARD + " TEXT, " +
			DEFAULT_MIFARE + " TEXT, " +
			ACTIVE_CARD + " TEXT, " +
			ACTIVE_MIFARE + " TEXT" + 
		");";

}
