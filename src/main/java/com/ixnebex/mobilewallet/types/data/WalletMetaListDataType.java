/*
 * A list of WalletMetaDataType entries built on ListDataType. The base receives a selection,
 * either none or a sync_state match, and builds each element through createValueByCursor. This
 * class adds in-memory lookups by key over the inherited mValues; compare always reports a
 * mismatch and updateValue keeps the newer entry.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.WalletMetaColumns;
import com.ixnebex.mobilewallet.types.ListDataType;

public class WalletMetaListDataType extends ListDataType<WalletMetaDataType> {

    public WalletMetaListDataType(Context ctx) {
        super(ctx, null, null);
    }

    public WalletMetaListDataType(Context ctx, int state) {
        // The selection is built from the number, so a state of 3 gives sync_state=3.
        super(ctx, "sync_state=" + state, null);
    }

    public WalletMetaListDataType() {

    }

    @Override
    protected WalletMetaDataType updateValue(WalletMetaDataType oldValue, WalletMetaDataType newValue) {
        return newValue;
    }

    @Override
    protected boolean compare(WalletMetaDataType left, WalletMetaDataType right) {
        // Every pair of entries is reported as different.
        return false;
    }

    @Override
    protected WalletMetaDataType createValueByCursor(Cursor cursor) {
        return new WalletMetaDataType(cursor);
    }


    public Uri getContentUri() {
        return WalletMetaColumns.CONTENT_URI;
    }

    @Override
    public String getClearFilter() {
        return null;
    }

    /**
     * Removes only the first entry with an equal key and only from the in-memory list; every entry
     * needs a non-null key, since getKey().equals is called on it.
     */
    public void removeKey(String key) {
        WalletMetaDataType foundValue = null;
        for (WalletMetaDataType val : mValues) {
            if (val.getKey().equals(key)) {
                foundValue = val;
                break;
            }
        }
        if (foundValue != null) {
            mValues.remove(foundValue);
        }
    }

    /**
     * Changes the first matching entry in memory and does nothing when no key matches.
     */
    public void updateSyncStateForKey(String key, int state) {
        WalletMetaDataType foundValue = null;
        for (WalletMetaDataType val : mValues) {
            if (val.getKey().equals(key)) {
                foundValue = val;
                break;
            }
        }
        if (foundValue != null) {
            foundValue.setSyncState(state);
        }
    }
}
