/*
 * Reads client state rows for the requested entity ids and turns each into a Bundle of
 * registration, validation, email, SMS code and identification-readiness values. The bundles are
 * keyed by entity_id through the base class loop.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;

import java.util.ArrayList;

public class WalletEntityExtrasHelper extends AbstractEntityExtrasHelper {

    public WalletEntityExtrasHelper(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected String getExtrasIdColumnName() {
        return "entity_id";
    }

    @Override
    protected Bundle createExtrasByCursor(Cursor cursor) {
        ClientStateType clientState = new ClientStateType(cursor);
        // Rows parsed with DEFAULT_ID still produce an entry, as an empty Bundle, so callers see
        // the id as present but with no values.
        if (clientState.getId() != DEFAULT_ID) {
            Bundle data = new Bundle();
            // Stored as the string true or false rather than as a boolean.
            data.putString("w3Registered", String.valueOf(clientState.isActive()));
            data.putString("w3msisdnValidationStatus", clientState.getMsisdnValidationStatus());
            data.putString("w3emailValidationStatus", clientState.getEmailValidationStatus());
            data.putString("client_email", clientState.getClientEmail());
            data.putString("sms_code", clientState.getSmsCode());
            // putStringArrayList takes an ArrayList, so the list is copied into a new one.
            data.putStringArrayList("is_sp_identification_ready", new ArrayList<>(clientState.getSpIdentificationReadyList()));
            return data;
        } else {
            return new Bundle();
        }
    }

    @Override
    protected Cursor createExtrasCursor(int[] ids) {
        String selection = SelectionUtils.getSelectionString("entity_id", ids);
        Cursor cursor = mResolver.query(ClientStateColumns.CONTENT_URI, null, selection, null,
                null);
        return cursor;
    }
}
