/*
 * Holds the client-entity rows that belong to one client, loaded by the ListDataType base from
 * ClientEntityColumns.CONTENT_URI with a selection such as "client_id=5". Each element is built
 * from its cursor row. updateValue returns the incoming element in place of the old one. compare
 * counts two elements as the same when their entity id strings are equal.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

import java.util.List;

public class ClientEntitiesListDataType extends ListDataType<ClientEntityDataType> {
    /**
     * Stays -1 unless the second constructor or setCLientId sets it.
     */
    private int mClientId = -1;
    private List<ClientEntityDataType> mEntities;

    public ClientEntitiesListDataType() {
    }

    public ClientEntitiesListDataType(Context context, int clientId) {
        super(context, "client_id=" + clientId, null);
        mClientId = clientId;
    }

    @Override
    public Uri getContentUri() {
        return ClientEntityColumns.CONTENT_URI;
    }

    public void setCLientId(int clientId) {
        mClientId = clientId;
    }

    public int getClientId() {
        return mClientId;
    }

    public boolean isEmpty() {
        // Reports on the mValues list inherited from the base.
        return mValues.isEmpty();
    }

    @Override
    protected ClientEntityDataType createValueByCursor(Cursor cursor) {
        return new ClientEntityDataType(cursor);
    }

    @Override
    protected ClientEntityDataType updateValue(ClientEntityDataType oldValue, ClientEntityDataType newValue) {
        return newValue;
    }

    @Override
    protected boolean compare(ClientEntityDataType leftValue, ClientEntityDataType rightValue) {
        // The left element's entity id must be non-null, because equals is called on it.
        return leftValue.getEntityId().equals(rightValue.getEntityId());
    }
}
