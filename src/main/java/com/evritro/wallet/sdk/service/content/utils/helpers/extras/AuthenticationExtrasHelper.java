/*
 * Reads wallet data rows for the requested entity ids and exposes each row's wallet id and
 * password as a Bundle keyed by entity_id, using the base class loop.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.ixnebex.mobilewallet.content.columns.entity.wallet.WalletDataColumns;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;

public class AuthenticationExtrasHelper extends AbstractEntityExtrasHelper {

    public AuthenticationExtrasHelper(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected String getExtrasIdColumnName() {
        return "entity_id";
    }

    @Override
    protected Bundle createExtrasByCursor(Cursor cursor) {
        WalletDataType walletData = new WalletDataType(cursor);
        // A row whose parsed id equals DEFAULT_ID yields an empty, non-null Bundle, so the base
        // class still stores an entry for that entity id.
        if (walletData.getId() != DEFAULT_ID) {
            Bundle authData = new Bundle();
            authData.putString("wallet_id", walletData.getWalletId());
            authData.putString("wallet_password", walletData.getWalletPasswd());
            return authData;
        }
        return new Bundle();
    }

    @Override
    protected Cursor createExtrasCursor(int[] ids) {
        String selection = SelectionUtils.getSelectionString("entity_id", ids);
        // A null projection returns all columns for WalletDataType to read, and a null sort order
        // leaves the row order unset.
        Cursor cursor = mResolver.query(WalletDataColumns.CONTENT_URI, null, selection, null,
                null);
        return cursor;
    }

}
