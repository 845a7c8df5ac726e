/*
 * Marks products with extended identification during an upgrade, after the base migration runs.
 * For each active client_state row it parses sp_identification_ready as a list of service ids. It
 * then follows client_entity_dependence from the client's wallet entity to each child entity. For
 * each product of that entity and service, it sets "extendedIdentification" to "true" in the
 * product's meta_info JSON. Each of the three nested cursors is closed in its own finally block,
 * including when parsing throws.
 */
package com.ixnebex.mobilewallet.content.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.Table;
import com.ixnebex.mobilewallet.content.WalletDataMigrator;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WalletDataMigrator_3_0_9_X extends WalletDataMigrator {

    private final static String CLASS_TAG = "DataMigrator_3_0_9_X";


    /**
    * Executed on database data update
    *
    * @param dataBase - database to update
    */
    @Override
    public void updateData(SQLiteDatabase dataBase) {
        super.updateData(dataBase);
        updateProductMeta(dataBase);
    }

    /**
     * Update product meta for extended identified operations
     *
     * @param dataBase - database to update
     */
    private void updateProductMeta(SQLiteDatabase dataBase) {
        Logger.d(CLASS_TAG, "updateProductMeta()");
        StringBuilder selection = new StringBuilder();
        // Compares the active column with the code of ClientStateType.RegistrationState.ACTIVE.
        selection.append(ClientStateColumns.ACTIVE + "=" + ClientStateType.RegistrationState.ACTIVE.getCode());
        Logger.d(CLASS_TAG, "updateProductMeta(): selection: " + selection.toString());
        // The same "_id DESC" order is reused for the dependence and product queries, so those
        // tables must also have an _id column.
        String order = ClientStateColumns.ID + " DESC";
        final Cursor c = query(dataBase, Table.CLIENT_STATE.getTableName(), selection.toString(), order);
        try {
        Logger.d(CLASS_TAG, "wallets count: " + c.getCount());
        while (c.moveToNext()) {
            int indexSpidentificationReady = c.getColumnIndex(ClientStateColumns.SP_IDENTIFICATION_READY);
            String spIdentificationReady = c.getString(indexSpidentificationReady);
            Gson gson = GsonInstance.getGson();
            // Gson returns null for null or empty input, and the loop skips such rows. Malformed
            // JSON throws, which ends the migration after the finally blocks close the cursors.
            Integer[] updateServiceIds = gson.fromJson(spIdentificationReady, Integer[].class);
            if (updateServiceIds == null) {
                continue;
            }
            Logger.d(CLASS_TAG, "Service ids to update count: " + updateServiceIds.length);
            // The client state's entity_id is the wallet entity's _id, which the dependence table
            // stores as main_entity_id.
            Integer entityWalletId = c.getInt(c.getColumnIndex(ClientStateColumns.ENTITY_ID));
            selection = new StringBuilder();
            selection.append("main_entity_id=" + entityWalletId);
            final Cursor idkCursor = query(dataBase, Table.CLIENT_ENTITY_DEPENDENCE.getTableName(), selection.toString(), order);
            try {
            while (idkCursor.moveToNext()) {
                int idkEntityId = idkCursor.getInt(idkCursor.getColumnIndex("child_entity_id"));
                // With service ids [3, 8] and child entities 10 and 11, up to four products are
                // looked up: (10,3), (10,8), (11,3) and (11,8).
                for (int serviceId : updateServiceIds) {
                    selection = new StringBuilder();
                    selection.append("entity_id=" + idkEntityId);
                    selection.append(" AND ");
                    selection.append("service_id=" + serviceId);
                    // The meta is read from the first matching product, but the same selection
                    // becomes the update's where clause, so every product with this entity and
                    // service receives that rewritten meta.
                    final Cursor product = query(dataBase, Table.PRODUCT.getTableName(), selection.toString(), order);
                    try {
                    if (product.moveToFirst()) {
                        Logger.d(CLASS_TAG, "Updating product: entityId %d, serviceId %d", idkEntityId, serviceId);
                        String metaString = product.getString(product.getColumnIndex("meta_info"));
                        // Existing keys are kept and the flag key is overwritten if present. For
                        // example, {"a":"1"} becomes {"a":"1","extendedIdentification":"true"}.
                        Map<String, String> meta = getMetaFromString(metaString);
                        meta.put("extendedIdentification", Boolean.TRUE.toString());
                        metaString = fromMetaToString(meta);
                        ContentValues values = new ContentValues();
                        values.put("meta_info", metaString);
                        dataBase.update(Table.PRODUCT.getTableName(), values, "" + selection.toString(), null);
                    }
                    } finally {
                        product.close();
                    }
                }
            }
            } finally {
                idkCursor.close();
            }
        }
        } finally {
            c.close();
        }
    }

    /**
     * A null or empty string yields a new empty HashMap; otherwise the map is whatever Gson parses
     * from the JSON object of string values.
     */
    protected Map<String, String> getMetaFromString(String metaString) {
        Map<String, String> errorsMap = new HashMap<>();
        if (!TextUtils.isEmpty(metaString)) {
            Type listType = new TypeToken<HashMap<String,String>>() {}.getType();
            errorsMap = GsonInstance.getGson().fromJson(metaString, listType);
        }
        return errorsMap;
    }

    /**
     * Serialises the map back to a JSON object string for storage in meta_info.
     */
    protected String fromMetaToString(Map<String, String> errorsMap) {
        return GsonInstance.getGson().toJson(errorsMap);
    }

}
