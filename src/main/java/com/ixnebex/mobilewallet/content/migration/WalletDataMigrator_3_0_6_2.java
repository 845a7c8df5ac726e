/*
 * Sets wallet_token and wallets_alias to the literal "invalid" in the service_state row with _id
 * 1. Unlike the other migrators here, updateData does not call super.updateData first.
 */
package com.ixnebex.mobilewallet.content.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixnebex.mobilewallet.content.Table;
import com.ixnebex.mobilewallet.content.WalletDataMigrator;

public class WalletDataMigrator_3_0_6_2 extends WalletDataMigrator {

    @Override
    public void updateData(SQLiteDatabase dataBase) {
        updateServiceState(dataBase);
    }

    private void updateServiceState(SQLiteDatabase dataBase) {
        String where = "_id=" + 1;
        ContentValues serviceStateValues = new ContentValues();
        serviceStateValues.put("wallet_token", "invalid");
        serviceStateValues.put("wallets_alias", "invalid");
        update(dataBase, Table.SERVICE_STATE.getTableName(), serviceStateValues, where);
    }

}
