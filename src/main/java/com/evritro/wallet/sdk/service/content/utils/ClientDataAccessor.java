/*
 * Resolves the integer row id of a client: it looks the client up by client_id through the
 * ContentResolver and inserts a row with the package name when none exists. The id is cached in
 * mId after the first lookup or insert, so later calls make no query.
 */
package com.evritro.wallet.sdk.service.content.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixnebex.mobilewallet.content.api.ClientColumns;

public class ClientDataAccessor {

    /**
     * A value of -1 marks the id as not yet resolved.
     */
    private static final int DEFAULT_ID = -1;

    private int mId = DEFAULT_ID;

    private ContentResolver mResolver;

    private String mClientId;

    private String mPackageName;

    public ClientDataAccessor(ContentResolver resolver, String clientId, String packageName) {
        mResolver = resolver;
        mClientId = clientId;
        mPackageName = packageName;
    }

    public int getId() {
        if (mId != DEFAULT_ID) {
            return mId;
        }

        String clientSelection = "client_id=?";

        String[] clientSelectionArgs = new String[] {
            mClientId
        };

        Cursor clients = mResolver.query(ClientColumns.CONTENT_URI, null, clientSelection,
                clientSelectionArgs, null);

        // An empty cursor means no client row exists yet; the cursor is closed before the insert.
        if (!clients.moveToFirst()) {
            clients.close();

            return createClient();
        }

        mId = clients.getInt(clients.getColumnIndex("_id"));

        clients.close();

        return mId;
    }

    private int createClient() {
        ContentValues clientValues = new ContentValues();
        clientValues.put("client_id", mClientId);
        clientValues.put("package_name", mPackageName);
        // The new row id is parsed from the inserted row's URI and narrowed to int; it is cached
        // for later calls.
        mId = (int) ContentUris.parseId(mResolver.insert(ClientColumns.CONTENT_URI, clientValues));

        return mId;
    }
}
