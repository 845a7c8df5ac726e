/*
 * Contract for requesting the product recovery list. Unlike the product contracts, it targets the
 * wallet entity and expects the wallet state ACTIVE. It does not implement the updatable
 * interface, so it declares no follow-up operations.
 */
package com.evritro.wallet.sdk.requestcontracts.restoration;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIProductRecoveryListContract implements MWAPIOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_PRODUCT_RECOVERY_LIST";

    /**
     * Returns an empty set on each call, so the request has no required extras.
     */
    @Override
    public Set<String> getExpectedExtras() {
        Set<String> operationParams = new HashSet<>();
        return operationParams;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        int expectedState = ExpectedWalletState.ACTIVE.getState();
        return expectedState;
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
