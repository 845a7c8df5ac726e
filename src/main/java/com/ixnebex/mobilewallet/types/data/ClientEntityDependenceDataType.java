/*
 * Models one row that links a child entity to a main entity for a client, keeping both a numeric
 * child id and a string child id. Rows are looked up by child entity id at construction and by _id
 * in update. Both lookups call init only when moveToFirst finds a row. The cursor constructor
 * relies on init's own isAfterLast check. getContentValues always writes all four link columns,
 * and writes _id only once a row has supplied one.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class ClientEntityDependenceDataType implements DataType {
    private int mClientId;
    private int mMainEntityId;
    private int mChildEntityId;
    private String mChildEntityStringId;
    /**
     * -1 until init reads a row. There is no setter, so an object built empty and filled through
     * setters never writes _id.
     */
    private int mId = -1;

    public ClientEntityDependenceDataType() {
    }

    public ClientEntityDependenceDataType(Context context, int childEntityId) {
        // The match is on child_entity_id, not the row id. If several rows share it, only the
        // first the provider returns is used.
        String selection = "child_entity_id=" + childEntityId;
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(getContentUri(), null, selection, null, null);
        // With no match, every field keeps its default: ints 0, the string null, and mId -1.
        if (cursor.moveToFirst()) {
            init(cursor);
        }
        cursor.close();
    }

    /**
     * Reads the row the caller has positioned the cursor on.
     */
    public ClientEntityDependenceDataType(Cursor cursor) {
        init(cursor);
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            mChildEntityStringId = cursor.getString(cursor.getColumnIndex("child_entity_string_id"));
            mChildEntityId = cursor.getInt(cursor.getColumnIndex("child_entity_id"));
            mMainEntityId = cursor.getInt(cursor.getColumnIndex("main_entity_id"));
            mClientId = cursor.getInt(cursor.getColumnIndex("client_id"));
            mId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
    }

    @Override
    public Uri getContentUri() {
        return ClientEntityDependenceColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Unset fields are still written, as 0 or null, because nothing here skips them.
        values.put("child_entity_id", mChildEntityId);
        values.put("child_entity_string_id", mChildEntityStringId);
        values.put("client_id", mClientId);
        values.put("main_entity_id", mMainEntityId);
        if (mId != -1) {
            values.put("_id", mId);
        }
        return values;
    }

    @Override
    public void update(Context context) {
        // Reloads by mId. While mId is -1 this normally finds no row, and the fields stay as they
        // are.
        String selection = "_id=" + mId;
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(getContentUri(), null, selection, null, null);
        if (cursor.moveToFirst()) {
            init(cursor);
        }
        cursor.close();
    }

    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    public void setMainEntityId(int mainEntityId) {
        mMainEntityId = mainEntityId;
    }

    public void setChildEntityId(int childEntityId) {
        mChildEntityId = childEntityId;
    }

    public void setChildEntityStringId(String childEntityStringId) {
        mChildEntityStringId = childEntityStringId;
    }

    public int getClientId() {
        return mClientId;
    }

    public int getMainEntityId() {
        return mMainEntityId;
    }

    public int getChildEntityId() {
        return mChildEntityId;
    }

    public String getChildEntityStringId() {
        return mChildEntityStringId;
    }

    public int getId() {
        return mId;
    }
}
