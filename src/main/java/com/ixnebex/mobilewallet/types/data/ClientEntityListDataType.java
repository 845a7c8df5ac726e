/*
 * Loads client-entity elements that match both an entity id string and a main entity id. It
 * queries EntityDependanceProductsColumns.CONTENT_URI, while each element's own getContentUri
 * points at the client-entity table. Elements are built from cursor rows, an incoming element
 * replaces the old one, and elements are matched by row id.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.EntityDependanceProductsColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

public class ClientEntityListDataType extends ListDataType<ClientEntityDataType> {
    private String mEntityId;

    /**
     * For entityId "ab'c" and mainEntityId 7, the selection is entity_id='ab''c' AND
     * main_entity_id=7. String.valueOf turns a null entityId into the text null before quoting.
     */
    public ClientEntityListDataType(Context context, String entityId, int mainEntityId) {
        // sqlEscapeString adds the surrounding quotes and escapes embedded ones
        super(context, "entity_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(entityId)) + " AND " +
                "main_entity_id=" + mainEntityId, null);
        mEntityId = entityId;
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
        // Matching is by row id, so two elements that have not been stored yet (both -1) compare
        // equal.
        return leftValue.getId() == rightValue.getId();
    }

    @Override
    public Uri getContentUri() {
        return EntityDependanceProductsColumns.CONTENT_URI;
    }
}
