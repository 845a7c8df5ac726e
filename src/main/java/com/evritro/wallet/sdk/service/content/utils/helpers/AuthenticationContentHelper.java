/*
 * Supplies the authentication variant of the wallet content helper: the extras helper it builds is
 * an AuthenticationExtrasHelper, and the extra URIs it reports are
 * PermissionManager.AUTHENTICATION_EXTRA_URIS.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers;

import android.content.ContentResolver;
import android.net.Uri;

import com.evritro.wallet.sdk.service.content.utils.PermissionManager;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.AuthenticationExtrasHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.ExtrasHelper;

public class AuthenticationContentHelper extends WalletContentHelper {

    public AuthenticationContentHelper(ContentResolver resolver, int clientId,
                                       int walletEntityId) {
        super(resolver, clientId, walletEntityId);
    }

    /**
     * Builds the helper from the resolver argument alone, so the result does not depend on when a
     * superclass constructor calls this hook.
     */
    @Override
    protected ExtrasHelper initExtrasHelper(ContentResolver resolver) {
        return new AuthenticationExtrasHelper(resolver);
    }

    @Override
    public Uri[] getExtrasRequiredUris() {
        return PermissionManager.AUTHENTICATION_EXTRA_URIS;
    }
}
