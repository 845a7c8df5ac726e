/*
 * Exposes the wallet SQLite database through content URIs whose path names a table. Each path maps
 * to a Table constant by its position. onCreate opens one writable connection, mDb, through the
 * nested helper, which builds the schema by replaying upgrade queues in order. Every query and
 * write then uses that shared connection. Writes run in transactions and call notifyChange, so
 * cursors from query, which register their URI, can refresh. bulkInsert reuses insert inside one
 * outer transaction and sends a single notification for the batch.
 */
package com.ixnebex.mobilewallet.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.evritro.content.Migrator;

import java.util.List;

/**
 * A content provider which manages the mobile wallet database
 */
public class WalletContentProvider extends ContentProvider {

    public static final String  AUTHORITY          = "com.evritro.walletagent.mobilewalletcontentprovider";

    public static final String  DATABASE_NAME      = "MobileWalletDB";

    /**
     * The version equals the number of upgrade queues, so appending a queue raises the version and
     * makes existing installs run just that new queue.
     */
    public static final int     DATABASE_VERSION   = DataBaseUpgradeQueues.getQueuesLength();

    private static final String CLASS_TAG          = "WALLET_CONTENT_PROVIDER";

    private UriMatcher          mUriMatcher   = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteDatabase      mDb;


    public WalletContentProvider() {
        for (Table t : Table.values()) {
            mUriMatcher.addURI(AUTHORITY, t.getTableName(), t.ordinal());
        }
    }

    /**
     * Indexes values() with the match code, which works because the constructor registered
     * ordinals as codes; a path matching the third constant gives 2 and returns values()[2]. An
     * unregistered path gives NO_MATCH, which is negative, and throws IllegalArgumentException.
     */
    private Table getTable(final Uri uri) {
        final int match = mUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return Table.values()[match];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // An unknown URI returns -1 instead of a count; either way the finally block marks the
        // transaction successful, ends it and notifies observers of the URI.
        try {
            mDb.beginTransaction();
            final Table t = getTable(uri);
            return mDb.delete(t.getTableName(), selection, selectionArgs);
        } catch (IllegalArgumentException e) {
            return -1;
        } finally {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(final Uri uri) {
        String contentType = null;

        try {
            final Table t = getTable(uri);
            contentType = t.getContentType();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return contentType;
    }

    /**
     * {@inheritDoc}
     * All inserts are wrapped into a single transaction.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        // A null array inserts nothing, returns 0 and still notifies. Otherwise the result is the
        // array length, not the number of rows stored, because insert swallows its own failures.
        int result = 0;
        if (values==null){
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            try {
                mDb.beginTransaction();
                for (int i=0; i < values.length; i++)
                    insert(uri,values[i]);
                result = values.length;
            } finally {
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(final Uri uri, ContentValues values) {
        // Read before beginTransaction so it reflects only a caller's transaction, such as
        // bulkInsert's; there beginTransaction nests and the commit happens when the outermost
        // transaction ends.
        final boolean inOuterTransaction = mDb.inTransaction();
        Uri result = null;
        try {
            mDb.beginTransaction();
            if (values == null) {
                values = new ContentValues();
            }

            result = insertType(uri,mUriMatcher.match(uri), values);
        } catch (Exception e){
            Logger.printStackTrace(e);
        } finally {
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
        // Only a standalone successful insert notifies, on the new row's URI with sync to network
        // requested; inside bulkInsert the single batch notification replaces these.
        if (result != null && !inOuterTransaction) {
            getContext().getContentResolver().notifyChange(result, null, true);
        }
        return result;
    }

    private Uri insertType(final Uri uri, int matchType, final ContentValues values) {
        try {
            final Table t = getTable(uri);
            return insertIntoTable(t.getTableName(), uri, values);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Uri insertIntoTable(final String tableName, final Uri uri, final ContentValues values) {
        Uri returnUri = null;
        // CONFLICT_REPLACE removes any existing row that clashes on a primary key or UNIQUE column
        // before inserting. A return of -1 means the insert failed and leaves the result null.
        final long id = mDb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id >= 0) {
            returnUri = ContentUris.appendId(uri.buildUpon(), id).build();
        }
        return returnUri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        MWConfig.getInstance().init(getContext());
        final DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(getContext());
        // getWritableDatabase creates or upgrades the database through DatabaseOpenHelper on first
        // access, then calls its onOpen.
        mDb = dbHelper.getWritableDatabase();
        return mDb == null ? false : true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        try {
            final Table t = getTable(uri);
            qb.setTables(t.getTableName());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // The inner catch turns an unknown URI into -1; the outer finally still commits, ends the
        // transaction and notifies.
        try {
        	mDb.beginTransaction();
        	try {
	            final Table t = getTable(uri);
	            return mDb.update(t.getTableName(), values, selection, selectionArgs);
        	} catch (IllegalArgumentException e) {
	        }
        	return -1;
        } finally {
        	mDb.setTransactionSuccessful();
        	mDb.endTransaction();
        	getContext().getContentResolver().notifyChange(uri, null);
        }

    }

    /**
     * Builds an IN clause with each id escaped as an SQL string literal, for use as a selection.
     * For example, column client_id with ids a and b gives client_id IN ('a','b').
     */
    public static String getSelectionString(final String column, final List<String> ids) {
        final StringBuilder sb = new StringBuilder();
        sb.append(column);
        sb.append(" IN (");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(DatabaseUtils.sqlEscapeString(ids.get(i)));
            if (i < ids.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(")");
        return sb.toString();
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // A fresh database counts as version 0, so creation runs every queue from index 0 to
            // DATABASE_VERSION - 1.
            onUpgrade(db, 0, DATABASE_VERSION);
        }

        private void executeSql(final SQLiteDatabase db, final String sql) {
            Logger.d(CLASS_TAG, "QUEUE: " + sql);
            try {
                db.execSQL(sql);
            } catch (final Throwable t) {
                Logger.e(CLASS_TAG, "QUEUE failed: " + t.toString());
                t.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Logger.d(CLASS_TAG, "onUpgrade()");
            Logger.d(CLASS_TAG, "old version: " + String.valueOf(oldVersion));
            Logger.d(CLASS_TAG, "new version: " + String.valueOf(newVersion));
            final DataBaseUpgradeQueues dbQueues = new DataBaseUpgradeQueues();
            // Queue n moves version n to n + 1, so going from version 3 to 5 runs queues 3 and 4
            // in that order.
            for (int newVer = oldVersion; newVer < newVersion; newVer++){
                final DataBaseUpgrader upgrader = dbQueues.getUpgradeQueueByVersion(newVer);
                final String[] queues = upgrader.getSqlQueues();

                db.beginTransaction();
                for (final String sql : queues) {
                    executeSql(db, sql);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

                Logger.d(CLASS_TAG, "sql executing finished, update data started");

                // The migrator runs after the queue's SQL transaction has ended, so it sees that
                // step's schema.
                final Migrator<SQLiteDatabase> migrator = upgrader.getMigrator();
                migrator.updateData(db);
            }
        }

        @Override
        public void onOpen(final SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite leaves foreign key enforcement off per connection, so this runs on every
            // open. Without it the ON DELETE CASCADE clauses in the table definitions have no
            // effect.
            if (!db.isReadOnly()) {
                // Enable foreign key constraints on SqliteDatabase
                executeSql(db, "PRAGMA foreign_keys=ON;");
            }
        }
    }
}
