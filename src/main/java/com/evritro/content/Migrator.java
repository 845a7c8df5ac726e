/*
 * Declares a generic data-access contract of insert, bulk insert, update, delete and query on a
 * named table, each call also taking a context object of type T.
 */
package com.evritro.content;

import android.content.ContentValues;
import android.database.Cursor;

public interface Migrator<T> {
    public void updateData(T data);

    public void insert(T data, String table, ContentValues values);

    public void bulkInsert(T data, String table, ContentValues[] values);

    public void update(T data, String table, ContentValues values, String where);

    public void delete(T data, String table, String where);

    public Cursor query(T data, String table, String columns, String where);
}
