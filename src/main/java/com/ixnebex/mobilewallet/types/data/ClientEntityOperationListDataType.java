/*
 * Collects the operation records of one entity, loaded by the ListDataType base with a selection
 * such as "entity_id=12". Elements are built from cursor rows, and an incoming element replaces
 * the old one. Two elements count as the same when they share entity id and action, ignoring case.
 * getRemoveOperations is overridden to build one delete per held element, keyed by that element's
 * row id.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

import java.util.ArrayList;

public class ClientEntityOperationListDataType extends ListDataType<ClientEntityOperationDataType> {
    /**
     * Stays -1 for a list made with the empty constructor.
     */
    private int mEntityId = -1;

    public ClientEntityOperationListDataType() {
    }

    public ClientEntityOperationListDataType(Context context, int entityId) {
        super(context, "entity_id=" + entityId, null);
        mEntityId = entityId;
    }

    @Override
    protected ClientEntityOperationDataType createValueByCursor(Cursor cursor) {
        return new ClientEntityOperationDataType(cursor);
    }

    @Override
    protected ClientEntityOperationDataType updateValue(ClientEntityOperationDataType oldValue, ClientEntityOperationDataType newValue) {
        return newValue;
    }

    @Override
    public ArrayList<ContentProviderOperation> getRemoveOperations() {
        // Builds the deletes without running them; nothing is removed until a caller applies the
        // returned list. An empty list of values gives an empty result.
        ArrayList<ContentProviderOperation> removeOperations = new ArrayList<ContentProviderOperation>();
        for (ClientEntityOperationDataType operation : mValues) {
            final ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newDelete(operation.getContentUri());
            // The id is bound as a selection argument: an element with id 42 gives a delete for
            // _id=? with "42". An element never stored gives a delete for -1.
            operationBuilder.withSelection(BaseColumns._ID + "=?",
                new String[]{Integer.toString(operation.getId())});
            removeOperations.add(operationBuilder.build());
        }
        return removeOperations;
    }

    @Override
    protected boolean compare(ClientEntityOperationDataType leftValue, ClientEntityOperationDataType rightValue) {
        // "ADD" and "add" match. The left element's action must be non-null, because
        // equalsIgnoreCase is called on it.
        return leftValue.getEntityId() == rightValue.getEntityId() &&
            leftValue.getAction().equalsIgnoreCase(rightValue.getAction());
    }

    @Override
    public Uri getContentUri() {
        return ClientEntityOperationColumns.CONTENT_URI;
    }
}
