/*
 * Performs reads and writes on an SQLiteDatabase passed in by the caller, implementing Migrator
 * for schema upgrade steps. Each write runs its one statement, or its batch, in its own
 * transaction and uses CONFLICT_REPLACE. No method takes selection arguments, so values must be
 * written into the selection string itself. updateData changes no data.
 */
package com.ixnebex.mobilewallet.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.evritro.content.Migrator;

public class WalletDataMigrator implements Migrator<SQLiteDatabase> {

	@Override
	public void updateData(final SQLiteDatabase database) {
	}

	@Override
	public Cursor query(final SQLiteDatabase database, final String tableName, final String selection, final String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		try {
		    qb.setTables(tableName);
        } catch (final IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown table " + tableName);
        }

		// A null projection returns all columns of the table.
		final Cursor cursor = qb.query(database, null, selection, null, null, null, sortOrder);
		return cursor;
	}

	@Override
	public void insert(final SQLiteDatabase database, final String tableName, final ContentValues contentValues) {
	    database.beginTransaction();
        database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	    database.setTransactionSuccessful();
        database.endTransaction();
	}

	@Override
	public void bulkInsert(final SQLiteDatabase database, final String tableName, final ContentValues[] contentValuesList) {
        // All rows share one transaction, so they commit together when it ends.
        database.beginTransaction();
	    for (ContentValues contentValues : contentValuesList) {
            database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	    }
        database.setTransactionSuccessful();
        database.endTransaction();
	}

	@Override
	public void update(final SQLiteDatabase database, final String tableName, final ContentValues contentValues, final String selection) {
	    database.beginTransaction();
        // With CONFLICT_REPLACE, an update that breaks a UNIQUE or primary key constraint removes
        // the conflicting row instead of failing.
        database.updateWithOnConflict(tableName, contentValues, selection, null, SQLiteDatabase.CONFLICT_REPLACE);
        database.setTransactionSuccessful();
        database.endTransaction();
	}

	@Override
	public void delete(final SQLiteDatabase database, final String tableName, final String selection) {
	    database.beginTransaction();
        database.delete(tableName, selection, null);
	    database.setTransactionSuccessful();
        database.endTransaction();
	}
}
