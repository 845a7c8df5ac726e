/*
 * Defines the lock_state table, whose rows carry a time, an integer type and the owning client,
 * together with an enum of type codes.
 */
package com.ixnebex.mobilewallet.content.columns.client;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface LockStateColumns {

	public String TABLE_NAME = "lock_state";

	public static final Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + TABLE_NAME);

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet."
			+ TABLE_NAME;

	public static final String ID = BaseColumns._ID;
	public static final String TIME = "time";
	public static final String TYPE = "type";
	public static final String CLIENT_ID = "client_id";

	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			TIME + " LONG," +
			TYPE + " INTEGER, " +
			CLIENT_ID + " INTEGER, " +
			"FOREIGN KEY("+CLIENT_ID+") REFERENCES client(_id) ON DELETE CASCADE" +
	");";

	/**
	 * The codes are fixed and not contiguous, so getCode() and ordinal() differ:
	 * TYPE_UPDATE_REQUESTED has ordinal 1 but code 0x0B, which is 11. Reordering the constants
	 * changes ordinal() but not the codes.
	 */
	public enum LockStateType {
		TYPE_LOGIN_SUCCESS(0x00),
		TYPE_UPDATE_REQUESTED(0x0B),
		TYPE_LIMIT_EXCEEDED(0x0E),
		TYPE_SHOP_FIVE_MINUTES_UPDATER(0x11),
		TYPE_SHOP_HOUR_UPDATER(0x12),
		TYPE_SHOP_FIVE_MINUTES_SHOWER(0x13),
		TYPE_SHOP_LOADED(0x15),
		TYPE_TRANSACTIONS(0x16),
		TYPE_CHECK_DEFAULT_CARD_STATE(0x17),
		TYPE_SHOP_CITIES_UPDATED(0x18),
		TYPE_ANALYTICS_IDENTITY_UPDATED(0x19),
		TYPE_CHECK_SHOWN_TUTORIAL_ANIMATIONS(0x1A),
		TYPE_CHECK_MOBILE_PIN_CHANGED(0x1B);
		
		private int mCode;

		LockStateType(int code) {
			mCode = code;
		}

		public int getCode() {
			return mCode;
		}
	}
}
