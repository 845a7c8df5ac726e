/*
 * Keeps one SQLite table of API client records (api_key, signature, permissions, package_name) and
 * exposes it through a ContentProvider URI ending in PERMISSIONS; its column names are the ones
 * ApiClientEntity writes and reads. The constructor registers that path, onCreate opens the
 * database through the inner helper, and query, insert, delete and update then share that one
 * handle. A URI that does not match gives null from query and insert and -1 from delete and
 * update.
 */
package com.ixnebex.mobilewallet.authorization.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AuthorizationContentProvider extends ContentProvider {

    public final static String AUTHORITY = "com.evritro.walletagent.authorization.contentprovider";
    public final static String DB_NAME = "AuthorizationDB";
    private final static int DB_VERSION = 1;

    private final static int CODE_RULES = 0;

    /**
     * UNIQUE(api_key) is what makes insert's conflict replace trigger: the old row is removed and
     * a new row with a fresh _id takes its place.
     */
    private final static String[] CREATE_ALL = {
        "CREATE TABLE PERMISSIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, api_key TEXT, signature TEXT, permissions TEXT, package_name TEXT, UNIQUE(api_key));"
    };


    private UriMatcher mUriMatcher;
    private SQLiteDatabase mDatabase;

    public AuthorizationContentProvider() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the exact path PERMISSIONS matches, so a URI with a row id such as PERMISSIONS/5 is
        // NO_MATCH.
        mUriMatcher.addURI(AUTHORITY, "PERMISSIONS", CODE_RULES);
    }


    @Override
    public boolean onCreate() {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(getContext());
        // The first open runs DatabaseOpenHelper.onCreate to build the table, and the handle is
        // kept open for every later call.
        mDatabase = helper.getWritableDatabase();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (mUriMatcher.match(uri)) {
            case CODE_RULES:
                tableName = "PERMISSIONS";
                queryBuilder.setTables(tableName);
                break;
            default:
                return null;
        }

        // Selection and its arguments go straight to SQLite; no grouping or having clause is
        // applied.
        Cursor result = queryBuilder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        String tableName = null;

        switch (mUriMatcher.match(uri)) {
            case CODE_RULES:
                tableName = "PERMISSIONS";
                break;
        }

        if (!TextUtils.isEmpty(tableName))
        {
            // Rows with an existing api_key are replaced
            long id = mDatabase.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // The new row id is appended, e.g. id 7 gives PERMISSIONS/7; if the insert fails,
            // SQLite returns -1 and the URI ends in -1.
            result = ContentUris.appendId(uri.buildUpon(), id).build();
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;

        switch (mUriMatcher.match(uri)) {
            case CODE_RULES:
                // A null selection removes every row; the return value is the number of rows
                // deleted.
                result = mDatabase.delete("PERMISSIONS", selection, selectionArgs);
                break;
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = -1;
        switch (mUriMatcher.match(uri)) {
            case CODE_RULES:
                result = mDatabase.update("PERMISSIONS", values, selection, selectionArgs);
                break;
        }
        return result;
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper (Context context) {
            // Opens or creates the DB_NAME file at version 1; onUpgrade runs only when DB_VERSION
            // is raised above the stored version.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String createSql : CREATE_ALL) {
                executeSql(db, createSql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Each failing statement is caught and printed, so one bad statement neither stops the
         * rest nor aborts creation.
         */
        private void executeSql(SQLiteDatabase db, String sql) {
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
