/*
 * Migration step that empties the USER_PROFILE and KEYS_STORAGE tables of the encrypted SQLCipher
 * database, leaving both tables themselves in place.
 */
package com.ixnebex.cbpwallet.content.migration;

import com.ixnebex.cbpwallet.content.CBPDatabaseMigrator;

import net.sqlcipher.database.SQLiteDatabase;

public class UnsafePaymentDataMigrator extends CBPDatabaseMigrator
{
    public static final String CLASS_TAG = "UnsafePaymentDataMigrator";

    @Override
    public void updateData(SQLiteDatabase dataBase) {
        dataBase.execSQL("DELETE FROM USER_PROFILE");
        dataBase.execSQL("DELETE FROM KEYS_STORAGE");
    }
}
