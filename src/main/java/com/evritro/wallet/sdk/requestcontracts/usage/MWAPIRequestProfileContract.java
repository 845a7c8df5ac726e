/*
 * Describes the profile request: its action, no extras, the product entity type, and the states it
 * may run in, which are ACTIVE or ISSUED.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIRequestProfileContract implements MWAPIOperationContract {


    public static final String ACTION = "com.evritro.mobilewallet.ACTION_REQUEST_PROFILE";

    @Override
    public Set<String> getExpectedExtras() {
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
        // BLOCKED is left out here, unlike the P2P requests, which also accept that state.
        return ExpectedProductState.ACTIVE.getState()
                | ExpectedProductState.ISSUED.getState();
    }
}
