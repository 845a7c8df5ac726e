/*
 * Specializes the generic entity helper for wallet entities: it sets the wallet entity type and
 * supplies a wallet extras helper. After the base class creates an entity, it adds a client state
 * row keyed by the new id. State checks collapse the stored value to one of two masks, ACTIVE or
 * DEFAULT.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.evritro.wallet.sdk.service.content.utils.PermissionManager;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.ExtrasHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.WalletEntityExtrasHelper;

public class WalletContentHelper extends EntityContentHelper {

    public WalletContentHelper(ContentResolver resolver, int clientId, int walletEntityId) {
        super(resolver, clientId, walletEntityId);
        mType = EntityType.WALLET;
    }
    
    @Override
    protected ExtrasHelper initExtrasHelper(ContentResolver resolver) {
        // Reads extras from the client state table through WalletEntityExtrasHelper, using the
        // mResolver field.
        return new WalletEntityExtrasHelper(mResolver);
    }

    @Override
    protected int createEntity() {
        // -1 from the superclass means no entity was made, so no client state row is written and
        // -1 is passed back.
        int id = super.createEntity();
        if (id != -1) {
            // insert client state row if super
            // created entity
            ContentValues contentValues = new ContentValues();
            contentValues.put("entity_id", Integer.valueOf(id));
            mResolver.insert(ClientStateColumns.CONTENT_URI, contentValues);
        }
        return id;
    }

    @Override
    protected boolean checkEntityState(int expectedMask, int walletState) {
        // Every value other than 1, including 0 and unknown codes, maps to the DEFAULT mask. The
        // check passes when expectedMask shares a bit with the chosen mask.
        int w3StateMask;
        // state 1 means an active wallet
        if (walletState == 1) {
            w3StateMask = ExpectedWalletState.ACTIVE.getState();
        } else {
            w3StateMask = ExpectedWalletState.DEFAULT.getState();
        }
        return (expectedMask & w3StateMask) == 0 ? false : true;
    }

    @Override
    protected String getEntityIdColumnName() {
        return "entity_id";
    }

    @Override
    protected String getStateColumnName() {
        return "active";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Uri[] getExtrasRequiredUris() {
        return PermissionManager.WALLET_ENTITY_EXTRA_URIS;
    }

    @Override
    protected Uri getExtrasContentUri() {
        return ClientStateColumns.CONTENT_URI;
    }

}
