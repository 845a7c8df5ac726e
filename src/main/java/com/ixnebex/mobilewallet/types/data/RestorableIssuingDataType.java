package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixnebex.mobilewallet.types.DataType;

/**
 * An item of RestorableIssuingListDataType. It is not stored in any table: it has no content URI,
 * no values and nothing to reload.
 */
public class RestorableIssuingDataType implements DataType {

    @Override
    public Uri getContentUri() {
        return null;
    }

    @Override
    public void update(Context ctx) {
        // nothing stored, nothing to reload
    }

    @Override
    public ContentValues getContentValues() {
        return new ContentValues();
    }
}
