/*
 * Holds one key/value entry of the wallet meta provider, together with a client id and an integer
 * sync state. It is read from a cursor row and written back as ContentValues, and update re-reads
 * its own row by _id.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.WalletMetaColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class WalletMetaDataType implements DataType {
    private int mId = -1;
    private int mSyncState;
    private String mValue;
    private String mKey;
    private String mClientId;

    /**
     * Uses the cursor's current row without moving or closing it; an after-last cursor leaves all
     * fields at their defaults.
     */
    public WalletMetaDataType(Cursor cursor) {
        init(cursor);
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            mId = cursor.getInt(cursor.getColumnIndex("_id"));
            mClientId = cursor.getString(cursor.getColumnIndex("client_id"));
            mKey = cursor.getString(cursor.getColumnIndex("key"));
            mValue = cursor.getString(cursor.getColumnIndex("value"));
            mSyncState = cursor.getInt(cursor.getColumnIndex("sync_state"));
        }
    }

    @Override
    public Uri getContentUri() {
        return WalletMetaColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // Written only once a row has been read, so a new entry gets its id from the provider.
        if (mId != -1) {
            values.put("_id", mId);
        }

        values.put("client_id", mClientId);
        values.put("key", mKey);
        values.put("value", mValue);
        values.put("sync_state", mSyncState);

        return values;
    }

    @Override
    public void update(Context ctx) {
        String selection = "_id=" + mId;

        Cursor cursor = ctx.getContentResolver().query(
                getContentUri(), null, selection, null, null);


        // An empty result leaves every field unchanged, and the cursor is closed either way.
        if (cursor.moveToFirst()) {
            init(cursor);
        }

        cursor.close();
    }

    public String getClientId() {
        return mClientId;
    }

    public String getKey() {
        return mKey;
    }

    public int getSyncState() {
        return mSyncState;
    }

    public String getValue() {
        return mValue;
    }

    public void setSyncState(int mSyncState) {
        this.mSyncState = mSyncState;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }
}
