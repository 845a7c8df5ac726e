/*
 * Maps one row of the client table at ClientColumns.CONTENT_URI to an object holding the row id,
 * the client id string and the package name. The constructor and update both query by _id, move to
 * the first row and pass the cursor to init, which copies the columns only when the cursor is on a
 * row. getContentValues turns the fields back into column values. The id stays -1 until init has
 * read a row, and while it does, _id is left out of the written values.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixnebex.mobilewallet.content.api.ClientColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class ClientDataType implements DataType {
    /**
     * -1 means no row has been read yet; setId is private and is called only from init, so a found
     * row is the only way this changes.
     */
    private int mId = -1;
    private String mClientId;
    private String mPackageName;

    public ClientDataType(Context context, int id) {
        String selection = BaseColumns._ID + "=" + id;
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(ClientColumns.CONTENT_URI, null, selection, null, null);
        // The result of moveToFirst is not checked. When nothing matches, the cursor is already
        // after its last row, so init changes nothing and every field keeps its default.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    @Override
    public Uri getContentUri() {
        return ClientColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("client_id", mClientId);
        values.put("package_name", mPackageName);
        // When the id is still -1, _id is omitted so the provider is not handed a placeholder key.
        if (mId != -1) {
            values.put(BaseColumns._ID, getId());
        }
        return values;
    }

    public int getId() {
        return mId;
    }

    @Override
    public void update(Context context) {
        // The row is re-read by the current mId and stored values overwrite the fields. If no row
        // has that id, init leaves the fields as they were.
        String selection = BaseColumns._ID + "=" + mId;
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(ClientColumns.CONTENT_URI, null, selection, null, null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    /**
     * Reads the row the cursor is on, so the caller must position the cursor first. The
     * isAfterLast guard covers an empty result.
     */
    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
            setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        }
    }

    private void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    private void setId(int id) {
        mId = id;
    }

    private void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
