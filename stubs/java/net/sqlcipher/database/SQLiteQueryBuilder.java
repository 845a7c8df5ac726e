/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder, not the real library: it
 * hands the query on to android.database.sqlite.SQLiteQueryBuilder over the stand-in database's
 * plain (not encrypted) SQLite database.
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder mBuilder =
            new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        mBuilder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return mBuilder.query(db.mDb, projectionIn, selection, selectionArgs, groupBy, having,
                sortOrder);
    }
}
