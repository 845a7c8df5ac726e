package com.evritro.wallet.sdk.responsecontracts.offers;

/**
 * Keys of the available updates response.
 */
public interface MWAPIAvailableUpdatesResponseContract {

    /**
     * Get list of all accounts available updates. String [].
     */
    public static final String EXTRA_UPDATES = "extra_updates";
}
