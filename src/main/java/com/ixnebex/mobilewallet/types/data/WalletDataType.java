/*
 * Maps one row of the wallet-data content provider to fields and back. The constructors query by
 * entity_id or by wallet_id, or take a cursor the caller has already positioned. init copies the
 * current row into the fields, and getContentValues turns them back into column values for
 * writing. mId stays -1 until a row has been read, and only then is _id written; mobile_check is
 * held as a boolean and stored as 1 or 0.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.entity.wallet.WalletDataColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class WalletDataType implements DataType {
	private static final Uri CONTENT_URI = WalletDataColumns.CONTENT_URI;
	private int mId = -1;
	private String mWalletId;
	/**
	 * Starts at 0, the same value as STATE_DEFAULT.
	 */
	private int mWalletState = 0;
	private int mEntityId;
	private String mWalletPasswd;
    private boolean mMobileCheck;
    private String mEventHost;
    private int mEventPort;

    public static final int STATE_DEFAULT = 0;
	public static final int STATE_PROGRESS = 1;
	public static final int STATE_ACTIVE = 2;
	public static final String KEY_APPLET_ID = "walletstorageAid";

	/**
	 * When no row has this entity_id, init skips and only mEntityId is set.
	 */
	public WalletDataType(Context context, int entityId) {
		String selection = "entity_id=" + entityId;
		this.mEntityId = entityId;

        Cursor cursor = context.getContentResolver().query(
        	WalletDataColumns.CONTENT_URI, null, selection, null, null);


    	cursor.moveToFirst();
		init(cursor);

    	cursor.close();		
	}

	/**
	 * The id is bound through the ? placeholder; a null id becomes the text "null" via
	 * String.valueOf. When nothing matches, only mWalletId is set.
	 */
	public WalletDataType(Context context, String walletId) {
		String selection = "wallet_id=?";
		String[] selectionArgs = { String.valueOf(walletId) };
		this.mWalletId = walletId;

        Cursor cursor = context.getContentResolver().query(
        	WalletDataColumns.CONTENT_URI, null, selection, selectionArgs, null);

    	cursor.moveToFirst();
		init(cursor);

    	cursor.close();
	}

	/**
	 * Reads whatever row the caller positioned the cursor on; the cursor is neither moved nor
	 * closed here, so the caller still owns it.
	 */
	public WalletDataType(Cursor cursor) {
		init(cursor);
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// Left out for objects never loaded, so the provider can assign the id on insert.
		if (this.mId != -1) {
			values.put("_id", this.mId);
		}
		
		values.put("event_port", this.mEventPort);
		values.put("event_host", this.mEventHost);
		values.put("wallet_id", this.mWalletId);
		values.put("wallet_state", this.mWalletState);
		values.put("entity_id", this.mEntityId);
        values.put("wallet_passwd", this.mWalletPasswd);
        // Stored as 1 or 0; init reads only 1 back as true.
        values.put("mobile_check", this.mMobileCheck ? 1 : 0);

		return values;
	}

	public void setWalletId(String walletId) {
		this.mWalletId = walletId;
	}

	public void setWalletState(int walletState) {
		this.mWalletState = walletState;
	}

	public String getWalletId() {
		return mWalletId;
	}

	public int getWalletState() {
		return mWalletState;
	}

	public Uri getContentUri() {
		return CONTENT_URI;
	}

	/**
	 * Refreshes from the row with this object's _id; with the initial -1 the selection is _id=-1.
	 */
	public void update(Context context) {
		String selection = "_id=" + this.mId;
    	Cursor cursor = context.getContentResolver().query(
    		WalletDataColumns.CONTENT_URI, null, selection, null, null);

    	cursor.moveToFirst();
    	init(cursor);

    	cursor.close();
	}

	private void init(Cursor mCursor) {
		// Initialization and filling fields from DB //
		if (!mCursor.isAfterLast()) {
			this.mId = mCursor.getInt(mCursor.getColumnIndex("_id"));
			this.mWalletId = mCursor.getString(mCursor.getColumnIndex("wallet_id"));
			this.mWalletState = mCursor.getInt(mCursor.getColumnIndex("wallet_state"));
			this.mWalletPasswd= mCursor.getString(mCursor.getColumnIndex("wallet_passwd"));
			this.mEventPort= mCursor.getInt(mCursor.getColumnIndex("event_port"));
			this.mEventHost= mCursor.getString(mCursor.getColumnIndex("event_host"));
			this.mEntityId= mCursor.getInt(mCursor.getColumnIndex("entity_id"));
			// Any value other than 1 reads as false, for example 2.
			this.mMobileCheck = mCursor.getInt(mCursor.getColumnIndex("mobile_check")) == 1;
		}
	}

	public int getEventPort() {
		return mEventPort;
	}

	public void setEventPort(int event_port) {
		this.mEventPort = event_port;
	}

	public String getEventHost() {
		return mEventHost;
	}

	public void setEventHost(String event_host) {
		this.mEventHost = event_host;
	}

	public int getEntityId() {
		return mEntityId;
	}

	public void setEntityId(int entityId) {
		this.mEntityId = entityId;
	}

    public int getId() {
        return mId;
    }

	public void setWalletPasswd(String passwd) {
		mWalletPasswd = passwd;
	}

	public String getWalletPasswd() {
		return mWalletPasswd;
	}

    public void setMobileCheck(boolean mobileCheck) {
        mMobileCheck = mobileCheck;
    }

    public boolean isMobileCheck() {
        return mMobileCheck;
    }
}
