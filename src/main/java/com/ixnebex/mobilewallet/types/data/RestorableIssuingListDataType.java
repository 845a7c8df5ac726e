/*
 * Supplies the list type for RestorableIssuingDataType items. Each cursor row yields a new empty
 * item, an incoming item replaces the old one, no two items compare as equal, and no content URI
 * is given.
 */
package com.ixnebex.mobilewallet.types.data;

import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.types.ListDataType;

public class RestorableIssuingListDataType extends ListDataType<RestorableIssuingDataType>{

    @Override
    protected RestorableIssuingDataType createValueByCursor(Cursor cursor) {
        return new RestorableIssuingDataType();
    }

    @Override
    protected RestorableIssuingDataType updateValue(RestorableIssuingDataType oldValue, RestorableIssuingDataType newValue) {
        return newValue;
    }

    @Override
    protected boolean compare(RestorableIssuingDataType leftValue, RestorableIssuingDataType rightValue) {
        return false;
    }

    @Override
    public Uri getContentUri() {
        return null;
    }

}
