package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * Keys of the issue result response.
 */
public class MWAPIIssueResponseContract {


    /**
     * EXTRA_MANUAL=“pending”
     */
    public static final String EXTRA_MANUAL = "pending";
}
