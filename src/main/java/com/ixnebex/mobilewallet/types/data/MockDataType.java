/*
 * Holds the cplc and keyset text columns of a single row with _id 1 at MockColumns.CONTENT_URI.
 * The constructor and update both reread that row through init. getContentValues always writes _id
 * 1, so every object of this class reads and writes the same row.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.MockColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class MockDataType implements DataType {
    private String mCplc;
    private String mKeySet;

    private static final int DEFAULT_ID = 1;

    public MockDataType(Context context) {
        String where = "_id=" + DEFAULT_ID;
        Cursor cursor = context.getContentResolver().query(
            MockColumns.CONTENT_URI,
            null,
            where,
            null,
            null);
        // If no row with _id 1 exists, init sees the cursor after the last row and both fields
        // stay null.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            mCplc = cursor.getString(cursor.getColumnIndex("cplc"));
            mKeySet = cursor.getString(cursor.getColumnIndex("keyset"));
        }
    }

    @Override
    public Uri getContentUri() {
        return MockColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The fixed id ties every save to the one row that the constructor and update read.
        values.put("_id", DEFAULT_ID);
        values.put("cplc", mCplc);
        values.put("keyset", mKeySet);
        return values;
    }

    @Override
    public void update(Context context) {
        String where = "_id=" + DEFAULT_ID;
        Cursor cursor = context.getContentResolver().query(
                MockColumns.CONTENT_URI,
                null,
                where,
                null,
                null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    public void setCplc(String cplc) {
        mCplc = cplc;
    }

    public String getCplc() {
        return mCplc;
    }

    public void setKeySet(String keySet) {
        mKeySet = keySet;
    }

    public String getKeySet() {
        return mKeySet;
    }
}
