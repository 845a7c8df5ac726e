/*
 * Holds the single wallet meta row, a password and a temporary password, always addressed by _id
 * 1. getContentValues writes all three columns, and update re-reads row 1 and copies the two
 * strings through init.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPWalletMetaColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class CBPWalletMetaDataType implements DataType {
    /**
     * Unlike the other records here, the id starts at 1 and is never reassigned, and _id is always
     * written, so every value map carries _id 1.
     */
    private static final int DEFAULT_ID = 1;
    private int mId = DEFAULT_ID;
    private String mPassword;
    private String mTempPassword;

    public CBPWalletMetaDataType() {
    }

    public CBPWalletMetaDataType(Cursor cursor) {
        init(cursor);
    }

    @Override
    public Uri getContentUri() {
        return CBPWalletMetaColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("_id", mId);
        cv.put("password", mPassword);
        cv.put("temp_password", mTempPassword);

        return cv;
    }

    @Override
    public void update(Context context) {
        String where = new StringBuilder().append("_id")
                .append('=')
                .append(mId)
                .toString();

        Cursor cursor = context.getContentResolver().query(getContentUri(), null, where, null, null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    private void init(Cursor cursor) {
        // Only the two strings are read; the id is never taken from the cursor, so a cursor-built
        // object keeps id 1 whatever row it came from.
        if (!cursor.isAfterLast()) {
            setPassword(cursor.getString(cursor.getColumnIndex("password")));
            setTempPassword(cursor.getString(cursor.getColumnIndex("temp_password")));
        }
    }

    public String getTempPassword() {
        return mTempPassword;
    }

    public void setTempPassword(String tempPassword) {
        mTempPassword = tempPassword;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
