package com.evritro.wallet.sdk.responsecontracts.offers;

/**
 * Keys of the available offers response.
 */
public class MWAPIOffersListResponseContract {

    /**
     * Get list of all provider available offers. String [].
     *
     * <p>
     * <b>public static final String</b>
     */
    public static final String EXTRA_OFFERS = "offers";
}
