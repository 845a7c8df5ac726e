/*
 * String constants for four CBP wallet actions and two extra keys, one for a wallet id and one for
 * a session id, shared by components that exchange these actions.
 */
package com.ixnebex.mobilewallet.hce.cbp.api;

public interface CbpActions {

    String ACTION_REGISTER_AGENT            = "com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_AGENT";
    String ACTION_MOBILE_CHECK              = "com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK";
    String ACTION_AUTHORIZE_SECURE_SESSION  = "com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION";
    String ACTION_REGISTER_HCE              = "com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_HCE";

    String EXTRA_WALLET_ID = "walletId";
    String EXTRA_SESSION_ID = "sessionId";

}
