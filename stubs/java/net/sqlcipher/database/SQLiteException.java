/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException, not the real library: thrown by
 * the stand-in SQLiteOpenHelper when android.database.sqlite fails to open the database.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
