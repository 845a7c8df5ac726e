/*
 * Template for extras helpers. getExtras asks a subclass for a cursor over the requested ids and
 * turns each row into a Bundle through the subclass. It files each Bundle under the integer read
 * from the subclass's id column, and leaves out rows for which the subclass returns null.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;

public abstract class AbstractEntityExtrasHelper implements ExtrasHelper {

    protected ContentResolver mResolver;

    /**
     * Id value that subclasses compare parsed rows against to treat a row as having no valid
     * record.
     */
    protected final static int DEFAULT_ID = -1;

    public AbstractEntityExtrasHelper(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public SparseArray<Bundle> getExtras(int ids[]) {
        Cursor cursor = createExtrasCursor(ids);
        SparseArray<Bundle> extras = new SparseArray<>();

        int extrasIdColumnIndex = cursor.getColumnIndex(getExtrasIdColumnName());

        while (cursor.moveToNext()) {
            Bundle entityExtras = createExtrasByCursor(cursor);
            if (entityExtras != null) {
                int id = cursor.getInt(extrasIdColumnIndex);
                // SparseArray.put replaces an earlier bundle, so when several rows share an id the
                // last row read wins.
                extras.put(id, entityExtras);
            }
        }

        cursor.close();
        return extras;

    }

    protected abstract Bundle createExtrasByCursor(Cursor cursor);

    protected abstract Cursor createExtrasCursor(int[] ids);

    protected abstract String getExtrasIdColumnName();

}
