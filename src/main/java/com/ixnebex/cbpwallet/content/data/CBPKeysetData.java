/*
 * Holds one stored keyset row and converts it both ways, packing its fields into a ContentValues
 * map for writes and reading them back from a Cursor. An instance comes from a cursor the caller
 * has already positioned, or starts empty and is filled through setters. getContentUri names the
 * table, getContentValues packs the fields, and update re-queries the row matching the current id
 * and reloads the fields from it. The id stays -1 until a row is read or an id is set, and while
 * it is -1 the _id column is left out of the written map.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPKeysetsColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class CBPKeysetData implements DataType {

    private int mId = -1;
    private String mServiceReference;
    private byte[] mEncryptedKeyset;
    private int mKeysetSize;
    private long mCreationTime;

    public CBPKeysetData() {
    }

    public CBPKeysetData(Cursor c) {
        init(c);
    }

    @Override
    public Uri getContentUri() {
        return CBPKeysetsColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        // With the -1 id the map carries no _id, so a new record is written without an id of its
        // own.
        if (mId != -1) {
            cv.put("_id", mId);
        }

        cv.put("service_reference", mServiceReference);
        cv.put("encrypted_keyset", mEncryptedKeyset);
        cv.put("keyset_size", mKeysetSize);
        cv.put("creation_time", mCreationTime);

        return cv;
    }

    @Override
    public void update(Context context) {
        // The lookup is by numeric id only. If no row matches, moveToFirst on the empty cursor
        // leaves isAfterLast true, so init reads nothing and the fields keep their current values.
        String where = new StringBuilder().append("_id")
                .append('=')
                .append(mId)
                .toString();

        Cursor cursor = context.getContentResolver().query(getContentUri(), null, where, null, null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    private void init(Cursor c) {
        // An empty cursor, or one past its last row, is skipped and the fields keep their prior
        // values. init reads the cursor at its current position and never moves it, so the caller
        // must already have placed it on a row.
        if (!c.isAfterLast()) {
            setId(c.getInt(c.getColumnIndex("_id")));
            setServiceReference(c.getString(c.getColumnIndex("service_reference")));
            setEncryptedKeyset(c.getBlob(c.getColumnIndex("encrypted_keyset")));
            setKeysetSize(c.getInt(c.getColumnIndex("keyset_size")));
            setCreationTime(c.getLong(c.getColumnIndex("creation_time")));
        }
    }

    public String getServiceReference() {
        return mServiceReference;
    }

    public void setServiceReference(String serviceReference) {
        mServiceReference = serviceReference;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(long creationTime) {
        mCreationTime = creationTime;
    }

    public byte[] getEncryptedKeyset() {
        return mEncryptedKeyset;
    }

    public void setEncryptedKeyset(byte[] encryptedKeyset) {
        mEncryptedKeyset = encryptedKeyset;
    }

    public int getKeysetSize() {
        return mKeysetSize;
    }

    public void setKeysetSize(int keysetSize) {
        mKeysetSize = keysetSize;
    }
}
