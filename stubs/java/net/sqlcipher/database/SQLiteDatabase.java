/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, not the real library (SQLCipher
 * ships only native libraries built for Android). It does NOT encrypt: every call is handed on to
 * a plain android.database.sqlite.SQLiteDatabase, and a key given in SQL (PRAGMA key/rekey) is
 * ignored by plain SQLite. Only the members the wallet calls are declared.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

public class SQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** No native libraries to load. */
    public static void loadLibs(Context context) {
    }

    public void rawExecSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void close() {
        mDb.close();
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
            int conflictAlgorithm) {
        return mDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause,
            String[] whereArgs, int conflictAlgorithm) {
        return mDb.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }
}
