/*
 * Makes sure every wallet entity, meaning a client_entity row with entity_type 0, has a
 * client_state row. Entity ids are collected first and the missing rows are written in one
 * bulkInsert. The base migrator's updateData is not called.
 */
package com.ixnebex.mobilewallet.content.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnebex.mobilewallet.content.WalletDataMigrator;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;

import java.util.ArrayList;
import java.util.List;

public class WalletDataMigrator_3_5_0 extends WalletDataMigrator {

    /**
    * Executed on database data update
    *
    * @param dataBase - database to update
    */
    @Override
    public void updateData(SQLiteDatabase dataBase) {
        addClients(dataBase);
    }

    private void addClients(SQLiteDatabase dataBase) {
        // adds an empty client state for every wallet entity that has none yet
        String selection = "entity_type=0";
        Cursor clientEntities = query(dataBase, "client_entity", selection, null);

        List<Integer> entityIds = new ArrayList<>();

        while(clientEntities.moveToNext()) {
            int clientEntityId = clientEntities.getInt(clientEntities.getColumnIndex("_id"));
            // Concatenating the char '=' with the String gives a filter such as "entity_id=5".
            selection = ClientStateColumns.ENTITY_ID + '=' + clientEntityId;

            Cursor clientStates = query(dataBase, ClientStateColumns.TABLE_NAME, selection, null);
            // Only the row count is used; each entity costs one query.
            int count = clientStates.getCount();

            if(count == 0) {
                entityIds.add(clientEntityId);
            }
            clientStates.close();
        }
        clientEntities.close();

        // When every wallet entity already has a state, nothing is inserted.
        if(!entityIds.isEmpty()) {
            ContentValues[] contentValues = new ContentValues[entityIds.size()];

            for(int i = 0; i < entityIds.size(); i++) {
                ContentValues values = new ContentValues();
                // Only entity_id is set; the schema declares no defaults, so the other
                // client_state columns start as NULL.
                values.put(ClientStateColumns.ENTITY_ID, entityIds.get(i));

                contentValues[i] = values;
            }

            bulkInsert(dataBase, ClientStateColumns.TABLE_NAME, contentValues);
        }
    }

}
