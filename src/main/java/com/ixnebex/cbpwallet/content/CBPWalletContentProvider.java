/*
 * Exposes five SQLCipher-encrypted tables through one content provider: a URI matcher maps each
 * table's URI to a code, and query, insert, update and delete switch on that code to pick the
 * table. onCreate opens the database with the instance identifier as key and, if that fails, opens
 * it with the fingerprint key, rekeys it and reopens it. A nested open helper sets the schema
 * version to one plus the number of upgrade steps and applies the steps in order, both on upgrade
 * and after creating a new database. Every data method works on the one handle opened in onCreate.
 */
package com.ixnebex.cbpwallet.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.migration.UnsafePaymentDataMigrator;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.DataBaseUpgrader;
import com.ixnebex.mobilewallet.utils.AndroidUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class CBPWalletContentProvider extends ContentProvider {

    /**
     * Each column class builds its CONTENT_URI from this authority plus its table name, which is
     * exactly the path the matcher expects.
     */
    public static final String AUTHORITY = "com.evritro.walletagent.cbpcontentprovider";
    public static final String DB_NAME = "CBPWalletDB";
    private static final String CLASS_TAG = "CBPWalletContentProvider";
    /**
     * Match codes returned by the URI matcher; each one selects a single table in the data
     * methods.
     */
    private static final int CODE_MCBP_PROFILE = 0;
    private static final int CODE_MCBP_KEYS = 1;
    private static final int CODE_MCBP_WALLET_META = 2;
    private static final int CODE_MCBP_SECURE_SESSION = 3;
    private static final int CODE_MCBP_TRANSACTIONS = 4;

    /**
     * UPDATE_QUEUE_3 repeats CBPSecureSessionColumns.CREATE_TABLE, so on a new database it fails
     * as a duplicate table and is skipped.
     */
    private static final String UPDATE_QUEUE_2 = "ALTER TABLE USER_PROFILE ADD update_state INTEGER";
    private static final String UPDATE_QUEUE_3 = "CREATE TABLE SECURE_SESSION_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, entity_id INTEGER, cms_mpa_id BLOB, cms_mk_mak BLOB, cms_mk_conf BLOB, cms_sk_mak BLOB, cms_sk_conf BLOB, rns_msg BLOB, m2c BLOB);";

    /**
     * Base tables for a new database; the transactions table is absent here and comes from the
     * last upgrade step, which the helper's onCreate also runs.
     */
    private static final String[] CREATE_ALL = { CBPProfileColumns.CREATE_TABLE,
            CBPKeysetsColumns.CREATE_TABLE, CBPWalletMetaColumns.CREATE_TABLE,
            CBPSecureSessionColumns.CREATE_TABLE };

    // The position of each element defines the database version it upgrades to; do not reorder.

    private static final DataBaseUpgrader[] UPGRADE_QUEUES = {
            new DataBaseUpgrader(new String[] { UPDATE_QUEUE_2 }, new CBPDatabaseMigrator()),
            new DataBaseUpgrader(new String[] { UPDATE_QUEUE_3 }, new CBPDatabaseMigrator()),

            new DataBaseUpgrader(
                    new String[] { CBPSecureSessionColumns.ALTER_TABLE_ADD_ENTITY_ID },
                    new CBPDatabaseMigrator()),

            // empty step, keeps the version numbering
            new DataBaseUpgrader(new String[] {}, new CBPDatabaseMigrator()),

            new DataBaseUpgrader(new String[] {
                    CBPProfileColumns.ALTER_TABLE_ADD_ENCRYPTED_PROFILE,
                    CBPProfileColumns.ALTER_TABLE_ADD_PROFILE_SIZE,
                    CBPKeysetsColumns.ALTER_TABLE_ADD_ENCRYPTED_KEYSET,
                    CBPKeysetsColumns.ALTER_TABLE_ADD_KEYSET_SIZE },
                    new UnsafePaymentDataMigrator()),            
            new DataBaseUpgrader(
                    new String[] { CBPSecureSessionColumns.ALTER_TABLE_ADD_HSM_MODE,
                            CBPSecureSessionColumns.ALTER_TABLE_ADD_TRANSPORT_KEY,
                            CBPSecureSessionColumns.ALTER_TABLE_ADD_RGK,                            
                            CBPTransactionsColumns.CREATE_TABLE},
                    new CBPDatabaseMigrator()),};

    private UriMatcher mUriMatcher;
    /**
     * Set in onCreate; stays null if both opening attempts fail.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Each pattern is an exact table-name path, so the authority followed by /USER_PROFILE yields
     * CODE_MCBP_PROFILE, while a path with an appended id or an unknown name yields NO_MATCH (-1).
     */
    public CBPWalletContentProvider() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, CBPProfileColumns.TABLE_NAME, CODE_MCBP_PROFILE);
        mUriMatcher.addURI(AUTHORITY, CBPKeysetsColumns.TABLE_NAME, CODE_MCBP_KEYS);
        mUriMatcher.addURI(AUTHORITY, CBPWalletMetaColumns.TABLE_NAME, CODE_MCBP_WALLET_META);
        mUriMatcher.addURI(AUTHORITY, CBPSecureSessionColumns.TABLE_NAME, CODE_MCBP_SECURE_SESSION);
        mUriMatcher.addURI(AUTHORITY, CBPTransactionsColumns.TABLE_NAME, CODE_MCBP_TRANSACTIONS);
    }

    @Override
    public boolean onCreate() {
        Logger.d("CloudBasedPayments", "onCreate");

        CBPDatabaseOpenHelper dbOpenHelper = new CBPDatabaseOpenHelper(getContext());
        
        // The SQLCipher native libraries must be loaded before the helper opens any database.
        SQLiteDatabase.loadLibs(getContext());

        mDatabase = getDataBaseDatabase(dbOpenHelper, AndroidUtil.getInstanceIdentifier(
                getContext()));

        if (mDatabase == null) {
            // the database may still be encrypted with the fingerprint key; rekey it to the instance identifier
            SQLiteDatabase fingerPrintBasedDb = getDataBaseDatabase(dbOpenHelper,
                    AndroidUtil.getFingerPrintKey(getContext()));
            Logger.d("CloudBasedPayments", "onCreate: fingerPrintBasedDb, changing key ...");
            // Short-circuits when the fingerprint-keyed open also failed, leaving keyChanged
            // false; the reopen below is attempted anyway.
            boolean keyChanged = fingerPrintBasedDb != null
                    && changeKey(fingerPrintBasedDb, AndroidUtil.getInstanceIdentifier(getContext()));
            Logger.d("CloudBasedPayments", "onCreate: keyChanged=%b", keyChanged);
            // Reopening is needed because changeKey closes the rekeyed handle.
            mDatabase = getDataBaseDatabase(dbOpenHelper, AndroidUtil.getInstanceIdentifier(
                    getContext()));
        }

        Logger.d("CloudBasedPayments", "onCreate: done");

        return false;
    }

    private boolean changeKey(SQLiteDatabase currentDb, String newKey) {
        Logger.d("CloudBasedPayments", "changeKey");
        String beginTransaction = "BEGIN IMMEDIATE TRANSACTION;";
        currentDb.rawExecSQL(beginTransaction);
        String rekeySQL = String.format("PRAGMA rekey = '%s';", newKey);
        currentDb.rawExecSQL(rekeySQL);
        currentDb.close();
        
        return true;
    }

    /**
     * Returns a writable handle keyed with identifier, or null if opening, including any creation
     * or upgrade the helper runs, throws an SQLiteException; other exceptions propagate.
     */
    private SQLiteDatabase getDataBaseDatabase(CBPDatabaseOpenHelper dbOpenHelper, String identifier) {
        Logger.d("CloudBasedPayments", "getDataBaseDatabase");
        SQLiteDatabase database;
        try {
            database = dbOpenHelper.getWritableDatabase(identifier);
        } catch (SQLiteException e) {
            Logger.e("CloudBasedPayments", "getDataBaseDatabase: error openning DB");
            Logger.printStackTrace(e);
            database = null;
        }
        return database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        String having = null;

        switch (mUriMatcher.match(uri)) {
            case CODE_MCBP_PROFILE:
                qb.setTables(CBPProfileColumns.TABLE_NAME);
                break;
            case CODE_MCBP_KEYS:
                qb.setTables(CBPKeysetsColumns.TABLE_NAME);
                break;
            case CODE_MCBP_WALLET_META:
                qb.setTables(CBPWalletMetaColumns.TABLE_NAME);
                break;
            case CODE_MCBP_SECURE_SESSION:
                qb.setTables(CBPSecureSessionColumns.TABLE_NAME);
                break;
            case CODE_MCBP_TRANSACTIONS:
                qb.setTables(CBPTransactionsColumns.TABLE_NAME);
                break;
        }

        // selectionArgs fill ? placeholders in selection, and a null projection returns all
        // columns; groupBy and having are always null.
        return qb.query(mDatabase, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = null;
        Uri resultUri = null;

        switch (mUriMatcher.match(uri)) {
            case CODE_MCBP_PROFILE:
                tableName = CBPProfileColumns.TABLE_NAME;
                break;
            case CODE_MCBP_KEYS:
                tableName = CBPKeysetsColumns.TABLE_NAME;
                break;
            case CODE_MCBP_WALLET_META:
                tableName = CBPWalletMetaColumns.TABLE_NAME;
                break;
            case CODE_MCBP_SECURE_SESSION:
                tableName = CBPSecureSessionColumns.TABLE_NAME;
                break;
            case CODE_MCBP_TRANSACTIONS:
                tableName = CBPTransactionsColumns.TABLE_NAME;
                break;
        }

        // An unmatched URI leaves tableName null, so nothing is inserted and null is returned.
        if (!TextUtils.isEmpty(tableName)) {
            // Replace-on-conflict means an insert that breaks a UNIQUE constraint, such as a
            // repeated service_reference or token_id, replaces the old row instead of failing.
            long rowId = mDatabase.insertWithOnConflict(tableName, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            // Appends the new row id to the request URI, e.g. row 5 on .../USER_PROFILE gives
            // .../USER_PROFILE/5.
            resultUri = ContentUris.appendId(uri.buildUpon(), rowId).build();
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays -1 for an unmatched URI, which tells an unknown table apart from a delete that
        // matched zero rows.
        int affectedRows = -1;

        switch (mUriMatcher.match(uri)) {
            case CODE_MCBP_PROFILE:
                affectedRows = mDatabase.delete(CBPProfileColumns.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_KEYS:
                affectedRows = mDatabase.delete(CBPKeysetsColumns.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_WALLET_META:
                affectedRows = mDatabase.delete(CBPWalletMetaColumns.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_SECURE_SESSION:
                affectedRows = mDatabase.delete(CBPSecureSessionColumns.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_TRANSACTIONS:
                affectedRows = mDatabase.delete(CBPTransactionsColumns.TABLE_NAME, selection,
                        selectionArgs);
                break;
        }
        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // -1 marks an unmatched URI; matched updates return the number of changed rows and, unlike
        // insert, do not use replace-on-conflict.
        int affectedRows = -1;

        switch (mUriMatcher.match(uri)) {
            case CODE_MCBP_PROFILE:
                affectedRows = mDatabase.update(CBPProfileColumns.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_KEYS:
                affectedRows = mDatabase.update(CBPKeysetsColumns.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_WALLET_META:
                affectedRows = mDatabase.update(CBPWalletMetaColumns.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case CODE_MCBP_SECURE_SESSION:
                affectedRows = mDatabase.update(CBPSecureSessionColumns.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case CODE_MCBP_TRANSACTIONS:
                affectedRows = mDatabase.update(CBPTransactionsColumns.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
        }

        return affectedRows;
    }

    /**
     * Non-static inner class, so it reads the provider's DB_NAME and UPGRADE_QUEUES directly.
     */
    private class CBPDatabaseOpenHelper extends SQLiteOpenHelper {

        private static final int DATABASE_INITIAL_VERSION = 1;

        public CBPDatabaseOpenHelper(Context context) {
            // With six upgrade steps the schema version is 7; appending a step raises it to 8 and
            // makes existing databases run just that step.
            super(context, DB_NAME, null, DATABASE_INITIAL_VERSION + UPGRADE_QUEUES.length);
        }

        /**
         * Creates the base tables, then replays every upgrade step from version 1 so a new
         * database ends with the same schema as an upgraded one. Steps whose columns or tables
         * already exist fail inside executeSql and are skipped; the last step still adds the three
         * secure-session columns and creates the transactions table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : CREATE_ALL) {
                Logger.d("CloudBasedPayments", "onCreate: executing %s", sql);
                executeSql(db, sql);
            }

            onUpgrade(db, DATABASE_INITIAL_VERSION, DATABASE_INITIAL_VERSION + UPGRADE_QUEUES.length);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(CLASS_TAG, "onUpgrade()");
            Logger.d(CLASS_TAG, "old version: " + oldVersion);
            Logger.d(CLASS_TAG, "new version: " + newVersion);

            // Version v is upgraded by element v-1, so going from 3 to 7 runs elements 2 to 5:
            // entity_id, the empty step, the encrypted-column step and the last step.
            int startQueueIdx = oldVersion;
            int endQueueIdx = newVersion;

            for (int i = startQueueIdx; i < endQueueIdx; i++) {
                DataBaseUpgrader upgrader = UPGRADE_QUEUES[i - 1];
                String[] queues = upgrader.getSqlQueues();
                // Each step's SQL is committed in its own transaction before its migrator runs, so
                // updateData sees the new columns.
                db.beginTransaction();
                for (String sql : queues) {
                    executeSql(db, sql);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                Logger.d(CLASS_TAG, "sql executing finished, update data started");
                upgrader.getMigrator().updateData(db);
            }
        }

        private void executeSql(SQLiteDatabase db, String sql) {
            try {
                // Any exception is printed and ignored, so one failing statement does not stop the
                // rest of its step or later steps.
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
