/*
 * Resolves the row id of a client's wallet entity, finding it by client id and wallet entity id,
 * or creating it together with a client-state row. The result is cached in mId, so only the first
 * getId call queries.
 */
package com.evritro.wallet.sdk.service.content.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixnebex.mobilewallet.content.api.ClientColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

public class WalletDataAccessor {

    private static final int DEFAULT_ID = -1;

    private int mId = DEFAULT_ID;

    private ContentResolver mResolver;

    private int mClientId;

    private String mWalletEntityId;

    public WalletDataAccessor(ContentResolver resolver, int clientId, String walletEntityId) {
        mResolver = resolver;
        mClientId = clientId;
        mWalletEntityId = walletEntityId;
    }

    public int getId() {
        if (mId != DEFAULT_ID) {
            return mId;
        }

        // Without an explicit wallet entity id, the client's own id is used
        if (mWalletEntityId == null) {
            // The client id is an int, so it is concatenated straight into the where clause.
            String where = "_id=" + mClientId;

            Cursor c = mResolver.query(ClientColumns.CONTENT_URI, null, where, null, null);

            if (c.moveToFirst()) {
                // Stored into the field, so later calls and createWalletEntity use the same value.
                mWalletEntityId =
                        c.getString(c.getColumnIndex("client_id"));
            }

            c.close();
        }

        StringBuilder clientSelection = new StringBuilder();

        clientSelection.append("client_id").append("=?")
            .append(" AND ")
            .append("entity_id").append("=?");

        String[] clientSelectionArgs = new String[] {
            Integer.toString(mClientId),
            mWalletEntityId
        };

        Cursor entities = mResolver.query(ClientEntityColumns.CONTENT_URI, null,
                clientSelection.toString(), clientSelectionArgs, null);

        if (!entities.moveToFirst()) {
            entities.close();

            // No matching entity row exists, so one is inserted, which also sets mId.
            return createWalletEntity();
        }

        mId = entities.getInt(entities.getColumnIndex("_id"));

        entities.close();

        return mId;
    }

    private int createWalletEntity() {
        ContentValues walletValues = new ContentValues();
        walletValues.put("client_id", mClientId);
        walletValues.put("entity_id", mWalletEntityId);
        // The entity type is stored as the enum's code, 0 for WALLET.
        walletValues.put("entity_type", EntityType.WALLET.getValue());
        // The new row id is parsed from the returned URI; it must be set before the client-state
        // insert, which references it.
        mId = (int) ContentUris.parseId(
                mResolver.insert(ClientEntityColumns.CONTENT_URI, walletValues));

        // Each new wallet entity gets a matching client-state row keyed by the new entity row id.
        ContentValues clientStateValues = new ContentValues();
        clientStateValues.put("entity_id", mId);
        mResolver.insert(ClientStateColumns.CONTENT_URI, clientStateValues);

        return mId;
    }

}
