/*
 * Describes the request for transfer limits: its action string, the product entity type and the
 * ISSUED, ACTIVE or BLOCKED states it may run in, with no extra keys at all.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIRequestP2PLimitsContract implements MWAPIOperationContract {


    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_LIMITS";

    @Override
    public Set<String> getExpectedExtras() {
        // An empty set, new on each call, because this request expects no extras beyond its
        // action.
        final Set<String> extraTypes = new HashSet<String>();
        return extraTypes;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedProductState.ISSUED.getState()
                | ExpectedProductState.ACTIVE.getState()
                | ExpectedProductState.BLOCKED.getState();
    }
}
