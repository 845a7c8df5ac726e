/*
 * Holds dependence rows from ClientEntityDependenceColumns.CONTENT_URI. It has only the implicit
 * no-argument constructor, so no selection is supplied here. Each element is built from its cursor
 * row. An incoming element replaces the old one. Elements are matched by numeric child entity id.
 */
package com.ixnebex.mobilewallet.types.data;

import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

public class ClientEntityDependenceListDataType extends ListDataType<ClientEntityDependenceDataType> {
    @Override
    public Uri getContentUri() {
        return ClientEntityDependenceColumns.CONTENT_URI;
    }

    @Override
    protected ClientEntityDependenceDataType createValueByCursor(Cursor cursor) {
        return new ClientEntityDependenceDataType(cursor);
    }

    @Override
    protected ClientEntityDependenceDataType updateValue(ClientEntityDependenceDataType oldValue, ClientEntityDependenceDataType newValue) {
        return newValue;
    }

    @Override
    protected boolean compare(ClientEntityDependenceDataType leftValue, ClientEntityDependenceDataType rightValue) {
        // Only the child id is compared. Two rows with the same child id under different main
        // entities or clients count as the same element.
        return leftValue.getChildEntityId() == rightValue.getChildEntityId();
    }
}
