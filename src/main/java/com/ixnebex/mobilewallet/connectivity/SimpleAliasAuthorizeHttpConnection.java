/*
 * Extends login handling so that the wallets alias from the login response is also added as a
 * wallet-id header, before the parent's token handling runs.
 */
package com.ixnebex.mobilewallet.connectivity;

import ru.telvilor.innovation.tsm.backend.api.model.auth.MWLoginResponse;

public class SimpleAliasAuthorizeHttpConnection extends SimpleAuthorizeHttpConnection {

    @Override
    protected SimpleHttpRequest handleLoginResult(SimpleHttpRequest request, MWLoginResponse loginResult) {
        request.addHeader(new Header(WALLET_ID, loginResult.getWalletsAlias()));
        return super.handleLoginResult(request, loginResult);
    }
}
