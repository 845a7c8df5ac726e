/*
 * Models one row of the client-entity table: client id, entity id string, entity type and row id.
 * An object can start empty for a client, be loaded by row id through the ContentResolver, or be
 * filled from a cursor that a caller such as the list types has already positioned. Every loading
 * path ends in init, which copies the columns only when the cursor is on a row. getContentValues
 * writes the fields back and adds _id only once the object has one. isNew reports whether the id
 * is still -1.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class ClientEntityDataType implements DataType {
    /**
     * -1 marks an object with no stored row. isNew and getContentValues both test for it.
     */
    private int mId = -1;
    private int mClientId;
    private String mEntityId;
    private int mEntityType;

    /**
     * Only the client id is set here, so the entity id stays null and the type stays 0 until the
     * setters run.
     */
    public ClientEntityDataType(int clientId) {
        mClientId = clientId;
    }

    public ClientEntityDataType(Context context, int id) {
        String selection = "_id=" + id;
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(ClientEntityColumns.CONTENT_URI, null, selection, null, null);
        // moveToFirst is not checked. With no match, the cursor is past its end, init skips, and
        // mId stays -1.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    /**
     * Does not move the cursor. It reads whichever row the caller left it on.
     */
    public ClientEntityDataType(Cursor cursor) {
        init(cursor);
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            setClientId(cursor.getInt(cursor.getColumnIndex("client_id")));
            setEntityId(cursor.getString(cursor.getColumnIndex("entity_id")));
            setEntityType(cursor.getInt(cursor.getColumnIndex("entity_type")));
            // A found row gives the object a real id, after which isNew returns false and _id is
            // written.
            setId(cursor.getInt(cursor.getColumnIndex("_id")));
        }
    }

    @Override
    public Uri getContentUri() {
        return ClientEntityColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("client_id", mClientId);
        values.put("entity_id", mEntityId);
        values.put("entity_type", mEntityType);
        if (mId != -1) {
            values.put("_id", getId());
        }
        return values;
    }

    @Override
    public void update(Context context) {
        // Reloads by the current mId. If no row matches, the fields are left unchanged.
        String selection = "_id=" + mId;
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(ClientEntityColumns.CONTENT_URI, null, selection, null, null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public void setEntityId(String entityId) {
        mEntityId = entityId;
    }

    public int getEntityType() {
        return mEntityType;
    }

    public void setEntityType(int entityType) {
        mEntityType = entityType;
    }

    public int getId() {
        return mId;
    }

    /**
     * Setting an id here changes isNew and makes getContentValues include _id.
     */
    public void setId(int id) {
        mId = id;
    }

    public boolean isNew() {
        return mId == -1;
    }
}
