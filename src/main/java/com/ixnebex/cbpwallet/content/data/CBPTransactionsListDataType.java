/*
 * Lists transaction rows, either all of them or only those with one service reference, with no
 * sort order passed. Each item is built from a cursor row as a CBPTransactionDataType. When an
 * item is reloaded, the new one replaces the old, and two items count as the same when they share
 * a token id other than -1.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPTransactionsColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

public class CBPTransactionsListDataType
        extends ListDataType<CBPTransactionDataType>
        implements CBPTransactionsColumns {
    public CBPTransactionsListDataType(Context context, String serviceReference) {
        super(context, new StringBuilder().append("service_reference=").append(DatabaseUtils.sqlEscapeString(String.valueOf(serviceReference))).toString(),
                null);
    }

    public CBPTransactionsListDataType(Context context) {
        super(context, null, null);
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    protected CBPTransactionDataType createValueByCursor(Cursor c) {
        return new CBPTransactionDataType(c);
    }

    @Override
    protected CBPTransactionDataType updateValue(CBPTransactionDataType oldValue, CBPTransactionDataType newValue) {
        return newValue;
    }

    @Override
    protected boolean compare(CBPTransactionDataType leftValue, CBPTransactionDataType rightValue) {
        // For example, token ids 5 and 5 compare as equal, but -1 and -1 do not, so items without
        // a token never compare as the same.
        return leftValue.getTokenId() != -1 && leftValue.getTokenId() == rightValue.getTokenId();
    }

    @Override
    public String getClearFilter() {
        // The filter follows the first loaded item's service reference, so it covers every row
        // with that reference. With no items loaded it is _id=-1.
        return getValues().isEmpty() ?  "_id=-1" :
                "service_reference=" + DatabaseUtils.sqlEscapeString(String.valueOf(getValues().get(0).getServiceReference()));
    }
}
