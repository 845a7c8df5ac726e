package com.evritro.wallet.sdk.responsecontracts.restoration;

/**
 * Keys of the product recovery list response.
 */
public class MWAPIProductRecoveryListResponseContract {

    /**
     * Recovery menu items.
     */
    public static final String EXTRA_ITEMS = "recoveryMenu";
}
