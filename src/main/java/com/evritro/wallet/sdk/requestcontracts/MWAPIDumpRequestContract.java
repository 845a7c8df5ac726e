/*
 * Describes the dump request as a wallet operation: its action, the data and session extras a
 * request must carry, a wallet state mask from ALL_STATE, and the wallet entity type.
 */
package com.evritro.wallet.sdk.requestcontracts;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIDumpRequestContract implements MWAPIOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.DUMP_REQUEST";

    public static final String DATA = "data";

    public static final String SESSION = "session";

    public Set<String> getExpectedExtras() {
        // A new set is built on each call, so a caller that adds keys changes only its own copy.
        Set<String> expectedExtras = new HashSet<>();
        expectedExtras.add(DATA);
        expectedExtras.add(SESSION);
        return expectedExtras;
    }

    public String getAction() {
        return ACTION;
    }

    public int getExpectedState() {
        return ExpectedWalletState.ALL_STATE.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
