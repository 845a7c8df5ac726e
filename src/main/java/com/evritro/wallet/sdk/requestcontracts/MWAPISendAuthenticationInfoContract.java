/*
 * Describes the operation that sends wallet authentication data: its action, the wallet id and
 * password extras that must be present, the default wallet state it expects, and the wallet entity
 * type.
 */
package com.evritro.wallet.sdk.requestcontracts;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPISendAuthenticationInfoContract implements MWAPIOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_AUTHENTICATION_DATA";

    /**
     * These extra keys are private, so code outside this class sees them only through
     * getExpectedExtras.
     */
    private static final String EXTRA_WALLET_ID = "wallet_id";

    private static final String EXTRA_PASSWORD = "wallet_password";

    @Override
    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = new HashSet<String>();
        expectedExtras.add(EXTRA_WALLET_ID);
        expectedExtras.add(EXTRA_PASSWORD);
        return expectedExtras;
    }

    @Override
    public String getAction() {
        return ACTION;
    }


    @Override
    public int getExpectedState() {
        return ExpectedWalletState.DEFAULT.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
