/*
 * Moves wallet data into a newer layout during a database upgrade, after running the base
 * migrator's updateData. It first copies credential columns from the newest wallet_data row with
 * state 2 and no entity link into service_state row 1. It then links one unlinked wallet_data row
 * to the newest wallet entity (client_entity with entity_type 0). Finally it records a
 * client_entity_dependence row from the linked wallet entity to every client entity of type 1. The
 * order matters: updateServiceState must see entity_id still NULL, and updateClientDependence
 * needs the entity_id that updateWalletData writes.
 */
package com.ixnebex.mobilewallet.content.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.Table;
import com.ixnebex.mobilewallet.content.WalletDataMigrator;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.WalletDataColumns;
import com.ixnebex.mobilewallet.types.data.ClientEntityDependenceDataType;

public class WalletDataMigrator_3_0_2_0 extends WalletDataMigrator {

    private final static String CLASS_TAG = "WALLET_CONTENT_PROVIDER";


    /**
    * Executed on database data update
    *
    * @param dataBase - database to update
    */
    @Override
    public void updateData(SQLiteDatabase dataBase) {
        // The base migration runs first, so the steps below work on data it has already updated.
        super.updateData(dataBase);
        updateServiceState(dataBase);
        updateWalletData(dataBase);
        updateClientDependence(dataBase);
    }

    /**
     * Update client dependence if any
     *
     * @param dataBase - database to update
     */
    private void updateClientDependence(SQLiteDatabase dataBase) {
        // Finds the entity id of the newest linked wallet with state 2, then inserts one
        // dependence row for each type 1 client entity, naming the wallet entity as main.
        Logger.d(CLASS_TAG, "updateClientDependence()");
        StringBuilder selection = new StringBuilder();
        selection.append(WalletDataColumns.WALLET_STATE + "=2");
        selection.append(" AND ");
        // Under SQL NULL rules, NULL <> 0 is not true, so this condition drops both unlinked rows
        // and rows linked to 0.
        String selectionEntityIdExist = WalletDataColumns.ENTITY_ID + "<>" + 0 ;
        selection.append(selectionEntityIdExist);
        String order = WalletDataColumns.ID + " DESC";
        Logger.d(CLASS_TAG, "updateClientDependence(): selection: " + selection.toString());
        final Cursor c = query(dataBase, Table.WALLET_DATA.getTableName(), selection.toString(), order);
        // -1 marks "no matching wallet"; in that case no dependence rows are written.
        int walletEntityId = -1;
        if (c.moveToFirst()) {
            walletEntityId = c.getInt(c.getColumnIndex(WalletDataColumns.ENTITY_ID));
        }
        Logger.d(CLASS_TAG, "updateClientDependence(): walletEntityId ==" + walletEntityId);
        c.close();
        if(walletEntityId!=-1) {
            selection = new StringBuilder();
            // For example, with wallet entity 5 and type 1 entities with _id 7 and 9, two rows are
            // inserted: (main 5, child 7) and (main 5, child 9). Each row also copies the child's
            // client_id and its string entity_id.
            selection.append("entity_type=1");
            final Cursor clientCursor = query(dataBase, Table.CLIENT_ENTITY.getTableName(), selection.toString(), null);
            while (clientCursor.moveToNext()) {
                ClientEntityDependenceDataType dependence = new ClientEntityDependenceDataType();
                dependence.setMainEntityId(walletEntityId);
                dependence.setChildEntityId(clientCursor.getInt(clientCursor.getColumnIndex("_id")));
                dependence.setClientId(clientCursor.getInt(clientCursor.getColumnIndex("client_id")));
                dependence.setChildEntityStringId(clientCursor.getString(clientCursor.getColumnIndex("entity_id")));
                Logger.d(CLASS_TAG, "updateClientDependence(): add dependence with id: " + dependence.getChildEntityId()
                    + ":string:"+ dependence.getChildEntityStringId());
                insert(dataBase, Table.CLIENT_ENTITY_DEPENDENCE.getTableName(), dependence.getContentValues());
            }
            clientCursor.close();
        }
    }


    /**
     * Takes the newest client_entity row with entity_type 0 and stores its _id as entity_id in the
     * first wallet_data row whose entity_id is NULL. Both cursors are closed on every path.
     */
    private void updateWalletData(SQLiteDatabase dataBase) {
        Logger.d(CLASS_TAG, "updateWalletData()");
        StringBuilder selection = new StringBuilder();
        selection.append("entity_type=0");
        String order = "_id DESC";
        Logger.d(CLASS_TAG, "updateWalletData(): selection: " + selection.toString());
        final Cursor c = query(dataBase, Table.CLIENT_ENTITY.getTableName(), selection.toString(), order);
        if (c.moveToFirst()) {
            Logger.d(CLASS_TAG, "updateWalletData(): cursor not empty");
            selection = new StringBuilder();
            String selectionEntityExist = WalletDataColumns.ENTITY_ID + " IS NULL";
            selection.append(selectionEntityExist);
            // This query has no ORDER BY, so which unlinked row comes first is left to SQLite, and
            // only that one row is linked.
            final Cursor walletCursor = query(dataBase, Table.WALLET_DATA.getTableName(), selection.toString(), null);
            if (walletCursor.moveToFirst()) {
                Logger.d(CLASS_TAG, "updateWalletData(): wallet data exist without entityId");
                int id = walletCursor.getInt(walletCursor.getColumnIndex(WalletDataColumns.ID));
                ContentValues newWalletData = new ContentValues();
                // The _id written back equals the one in the where clause, so the row keeps its
                // key.
                newWalletData.put(WalletDataColumns.ID, id);
                String where = WalletDataColumns.ID + "=" + id;
                newWalletData.put(WalletDataColumns.ENTITY_ID, c.getInt(c.getColumnIndex("_id")));
                // walletCursor can be closed before the update, but c must stay open because the
                // value above was read from it.
                walletCursor.close();
                update(dataBase, Table.WALLET_DATA.getTableName(), newWalletData, where);
            } else {
                Logger.e(CLASS_TAG, "updateWalletData(): no wallet data without entityId found");
                walletCursor.close();
            }
        } else {
            Logger.e(CLASS_TAG, "updateWalletData(): empty cursor");
        }
        c.close();
    }


    /**
     * Update service state if any
     *
     * @param dataBase - database to update
     */
    private void updateServiceState(SQLiteDatabase dataBase) {
        // Reads wallet_passwd, wallet_token and wallet_temp_token from the newest unlinked wallet
        // row with state 2 and writes them into the service_state row with _id 1.
        Logger.d(CLASS_TAG, "updateServiceState()");
        StringBuilder selection = new StringBuilder();
        selection.append(WalletDataColumns.WALLET_STATE + "=2");
        selection.append(" AND ");
        String selectionEntityExist = WalletDataColumns.ENTITY_ID + " IS NULL";
        selection.append(selectionEntityExist);
        String order = WalletDataColumns.ID + " DESC";
        Logger.d(CLASS_TAG, "updateServiceState(): selection: " + selection.toString());
        final Cursor c = query(dataBase, Table.WALLET_DATA.getTableName(), selection.toString(), order);
        if (c.moveToFirst()) {
            Logger.d(CLASS_TAG, "updateServiceState(): wallet data cursor not empty");
            String walletPasswd = null;
            String walletToken = null;
            String tempWalletToken = null;
            int walletPasswdIndex = c.getColumnIndex(WalletDataColumns.WALLET_PASSWD);
            // wallet_token and wallet_temp_token are not in WalletDataColumns. getColumnIndex
            // returns -1 when a column is absent, so the checks below leave the value null instead
            // of reading an invalid index.
            int walletTokenIndex = c.getColumnIndex("wallet_token");
            int tempWalletTokenIndex = c.getColumnIndex("wallet_temp_token");
            if(walletPasswdIndex>0) {
                walletPasswd = c.getString(walletPasswdIndex);
            }
            if(walletTokenIndex>0) {
                walletToken = c.getString(walletTokenIndex);
            }
            if(tempWalletTokenIndex>0) {
                tempWalletToken = c.getString(tempWalletTokenIndex);
            }

            // Null values are still put, so the update writes NULL into any of the three
            // service_state columns whose source column was missing.
            ContentValues serviceStateValues = new ContentValues();
            serviceStateValues.put("wallet_passwd", walletPasswd);
            serviceStateValues.put("wallet_token", walletToken);
            serviceStateValues.put("wallet_temp_token", tempWalletToken);
            serviceStateValues.put("_id", 1);
            Logger.d(CLASS_TAG, "updateServiceState() service state columns: " + serviceStateValues.keySet());
            // Only the single row with _id 1 is targeted.
            String where = "_id=" + 1;
            update(dataBase, Table.SERVICE_STATE.getTableName(), serviceStateValues, where);
        } else {
            Logger.d(CLASS_TAG, "updateServiceState() active wallet data cursor is empty");
        }
        c.close();
    }

}
