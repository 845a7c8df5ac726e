/*
 * Describes the timeout interval update operation on the wallet entity; it names its action but
 * requires no extras and returns 0 as its expected state.
 */
package com.evritro.wallet.sdk.requestcontracts;

import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIUpdateTimeoutIntervals implements MWAPIOperationContract {

    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_UPDATE_TIMEOUT_INTERVALS";

    @Override
    public Set<String> getExpectedExtras() {
        // Returns an empty, mutable set rather than null, so callers need no null check.
        return new HashSet<String>();
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return 0;
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
