/*
 * Describes the service_state table: its content URI and MIME types, the column names, the
 * statement that creates it, and one ALTER statement for each column added after creation. Every
 * field is implicitly public static final, so CREATE_TABLE and the ALTER constants are public even
 * without the modifier.
 */
package com.ixnebex.mobilewallet.content.columns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface ServiceStateColumns {

	public String TABLE_NAME = "service_state";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	/**
	 * With Android's CURSOR_DIR_BASE_TYPE this yields
	 * vnd.android.cursor.dir/vnd.mobilewallet.service_state. CONTENT_ITEMTYPE below uses the
	 * cursor.item prefix instead.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String ID = BaseColumns._ID;

	public static final String ACTIVE = "active";
	public static final String BLOCKED = "blocked";
	public static final String CPLC = "cplc";
	public static final String APDU_HOST = "apdu_host";
	public static final String APDU_PORT = "apdu_port";
	public static final String WALLETS_ALIAS = "wallets_alias";
	public static final String SECURE_ELEMENT_ALIAS = "secure_element_alias";
	public static final String NEED_SE_CONNECTION = "need_se_connection";
	public static final String SOCKET_EVENTS = "socket_events";
	/**
	 * The constant name stands as written, but the column it names is timeout_interval, stored as
	 * TEXT.
	 */
	public static final String TIMEOUT_INERVALS = "timeout_interval";
	/**
	 * TIMEOUT names the timeout_mode column. It is declared LONG, and because that type contains
	 * no INT, SQLite's affinity rules treat it as NUMERIC.
	 */
	public static final String TIMEOUT = "timeout_mode";
	public static final String WALLET_PASSWD = "wallet_passwd";
	public static final String WALLET_TOKEN = "wallet_token";
	public static final String APPLET_ID = "applet_id";
	public static final String WALLET_TEMP_TOKEN = "wallet_temp_token";
	public static final String GCM_TOKEN = "gcm_token";
	public static final String GCM_CLIENT_UID = "gcm_client_uid";
	public static final String GCM_UPDATE_STATE = "gcm_update_state";

	/**
	 * INTEGER PRIMARY KEY without AUTOINCREMENT makes _id the rowid, so ids of deleted rows can be
	 * reused. The three GCM columns are absent here and exist only after their ALTER statements
	 * run.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, "
			+ ACTIVE + " INTEGER, " + BLOCKED + " INTEGER, " + APDU_PORT
			+ " INTEGER, " + APDU_HOST + " TEXT, " + NEED_SE_CONNECTION + " INTEGER, " + SOCKET_EVENTS
			+ " INTEGER, " + TIMEOUT_INERVALS + " TEXT, " + TIMEOUT + " LONG, " + WALLET_PASSWD + " TEXT, " + WALLET_TOKEN + " TEXT, " + APPLET_ID + " TEXT, "
			+ WALLET_TEMP_TOKEN + " TEXT, " + WALLETS_ALIAS + " TEXT, " + CPLC + " TEXT, " + SECURE_ELEMENT_ALIAS + " TEXT);";

	/**
	 * SQLite rejects ADD for a column that already exists, so each of these may run only on a
	 * table that lacks that column. The statements for columns CREATE_TABLE already includes apply
	 * only to a table created without them.
	 */
	static final String ALTER_TABLE_ADD_CPLC = "ALTER TABLE " + TABLE_NAME + " ADD " + CPLC + " TEXT";
	static final String ALTER_TABLE_ADD_APDU_HOST = "ALTER TABLE " + TABLE_NAME + " ADD " + APDU_HOST + " TEXT";
	static final String ALTER_TABLE_ADD_APDU_PORT = "ALTER TABLE " + TABLE_NAME + " ADD " + APDU_PORT + " INTEGER";
	static final String ALTER_TABLE_ADD_SECURE_ELEMENT_ALIAS = "ALTER TABLE " + TABLE_NAME + " ADD " + SECURE_ELEMENT_ALIAS
			+ " TEXT";
	static final String ALTER_TABLE_ADD_WALLET_PASSWORD = "ALTER TABLE " + TABLE_NAME + " ADD " + WALLET_PASSWD + " TEXT";
	static final String ALTER_TABLE_ADD_WALLET_TOKEN = "ALTER TABLE " + TABLE_NAME + " ADD " + WALLET_TOKEN + " TEXT";
	static final String ALTER_TABLE_ADD_APPLET_ID = "ALTER TABLE " + TABLE_NAME + " ADD " + APPLET_ID + " TEXT";
	static final String ALTER_TABLE_ADD_WALLET_TEMP_TOKEN = "ALTER TABLE " + TABLE_NAME + " ADD " + WALLET_TEMP_TOKEN + " TEXT";
	static final String ALTER_TABLE_ADD_WALLETS_ALIAS = "ALTER TABLE " + TABLE_NAME + " ADD " + WALLETS_ALIAS + " TEXT";
	/**
	 * The GCM columns come only from these statements, so any code that reads them depends on
	 * these statements having run on that database.
	 */
	static final String ALTER_TABLE_ADD_GCM_TOKEN = "ALTER TABLE " + TABLE_NAME + " ADD " + GCM_TOKEN + " TEXT";
	static final String ALTER_TABLE_ADD_GCM_CLIENT_UID = "ALTER TABLE " + TABLE_NAME + " ADD " + GCM_CLIENT_UID + " TEXT";
	static final String ALTER_TABLE_ADD_GCM_UPDATE_STATE = "ALTER TABLE " + TABLE_NAME + " ADD " + GCM_UPDATE_STATE + " INTEGER";

}
