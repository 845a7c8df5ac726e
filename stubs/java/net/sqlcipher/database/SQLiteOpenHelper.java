/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper, not the real library. It does
 * NOT encrypt: the password is taken and not used, and the database file is a plain SQLite file
 * opened by an android.database.sqlite.SQLiteOpenHelper, whose callbacks are handed on to
 * onCreate and onUpgrade here with the stand-in database.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                    int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Opens (creating or upgrading if needed) the database; the password is not used. A failure
     * to open comes out as net.sqlcipher's SQLiteException, as with SQLCipher.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(mHelper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.mDb != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }
}
