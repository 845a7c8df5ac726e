package com.evritro.wallet.sdk.operations;

/**
 * Force supporting interface.
 */
public interface ForcedOperationContract {

    /**
     * Separate from MWAPIOperationContract, so a contract opts in by also implementing this.
     */
    boolean isForced();
}
