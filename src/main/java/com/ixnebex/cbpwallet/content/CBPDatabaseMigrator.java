/*
 * Provides table-level query, insert, update and delete helpers on an SQLCipher database, each
 * write wrapped in its own transaction, plus an updateData hook that upgrade steps call after
 * their SQL. Inserts and updates use replace-on-conflict, so a row that breaks a UNIQUE constraint
 * replaces the existing row instead of failing.
 */
package com.ixnebex.cbpwallet.content;

import android.content.ContentValues;
import android.database.Cursor;

import com.evritro.content.Migrator;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class CBPDatabaseMigrator implements Migrator<SQLiteDatabase> {

    /**
     * Makes no data changes, so an upgrade step paired with this migrator consists of its SQL
     * statements alone.
     */
    @Override
    public void updateData(SQLiteDatabase database) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public Cursor query(SQLiteDatabase dataBase, String tableName, String selection, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		try {
            qb.setTables(tableName);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown table " + tableName);
        }

		// A null projection selects every column, and no selection arguments are passed, so the
		// selection must be a complete clause with no ? placeholders.
		Cursor c = qb.query(dataBase, null, selection, null, null, null, sortOrder);
		return c;
	}

    @Override
    public void insert(SQLiteDatabase dataBase, String tableName, ContentValues values) {
        dataBase.beginTransaction();
        dataBase.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
    }

    @Override
    public void bulkInsert(SQLiteDatabase database, String tableName, ContentValues[] valuesList) {
        database.beginTransaction();

        // All rows go in one transaction; an empty array commits without changes.
        for (ContentValues values : valuesList) {
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public void update(SQLiteDatabase database, String tableName, ContentValues values, String where) {
        database.beginTransaction();
        database.updateWithOnConflict(tableName, values, where, null, SQLiteDatabase.CONFLICT_REPLACE);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public void delete(SQLiteDatabase database, String tableName, String where) {
        database.beginTransaction();
        database.delete(tableName, where, null);
        database.setTransactionSuccessful();
        database.endTransaction();

    }

}
