/*
 * Turns rows read from a provider into the rows of a MatrixCursor and fills each row's meta column
 * with a marshalled Bundle of extras. A subclass builds rows keyed by id with createRowsByCursor,
 * and fulfilResultCursor then fetches the extras for all ids in one batch through the
 * ExtrasHelper. getMetaId gives the index of the meta slot and getMetaById picks each row's
 * Bundle. The resolver and extras helper are set once in the constructor and shared by all later
 * calls.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.evritro.wallet.sdk.service.content.ParcelableUtil;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.ExtrasHelper;

public abstract class ContentHelper {

    protected static final int DEFAULT_ID = -1;

    /**
     * Shared with subclasses, which run their own provider queries through it.
     */
    protected ContentResolver mResolver;

    private ExtrasHelper mExtrasHelper;

    public ContentHelper(final ContentResolver resolver) {
        this.mResolver = resolver;
        // Java runs this overridden hook before the subclass constructor body, so an override must
        // not read subclass fields, which are still at their defaults at this point.
        this.mExtrasHelper = initExtrasHelper(resolver);
    }

    protected abstract ExtrasHelper initExtrasHelper(ContentResolver resolver);

    protected abstract Bundle getMetaById(final SparseArray<Bundle> extras, final int id);

    protected abstract int getMetaId();

    public abstract SparseArray<Object[]> createRowsByCursor(final Cursor cursor);

    public abstract Uri[] getExtrasRequiredUris();

    public abstract Cursor getCursor();

    /**
     * SparseArray keys are kept in ascending order, so rows are added in ascending id order. For
     * example, rows keyed 3 and 9 give ids [3, 9], one getExtras call for both ids, then row 3 and
     * row 9, each with its meta slot set. Each row array is changed in place before it is added.
     */
    public void fulfilResultCursor(final MatrixCursor result,
            final SparseArray<Object[]> rows) {
        final int[] ids = getKeysetFromSparseArray(rows);
        final SparseArray<Bundle> extras = createExtras(ids);

        for (final int id : ids) {
            final Object[] values = rows.get(id);
            values[getMetaId()] = ParcelableUtil.marshall(getMetaById(extras, id));
            result.addRow(values);
        }
    }

    /**
     * Copies the keys in index order, so the result has one entry per row and is ascending.
     */
    private int[] getKeysetFromSparseArray(final SparseArray<Object[]> rows) {
        final int[] keyset = new int[rows.size()];

        for (int i = 0; i < rows.size(); i++) {
            keyset[i] = rows.keyAt(i);
        }

        return keyset;
    }

    private SparseArray<Bundle> createExtras(final int[] ids) {
        return mExtrasHelper.getExtras(ids);
    }

}
