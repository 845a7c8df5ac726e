package com.evritro.wallet.sdk.responsecontracts;

/**
 * Keys of the pay enable response.
 */
public class MWAPIPayEnableResponseContract {

    /**
     * True - search enable pay offers from cache, False - from server.
     */
    public static final String IS_CACHED = "is_cached";
}
