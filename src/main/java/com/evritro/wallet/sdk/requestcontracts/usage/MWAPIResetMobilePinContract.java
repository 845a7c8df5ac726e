/*
 * Describes the request that resets the mobile PIN: its action, the two extras it expects (a
 * keyword and the new PIN), the product entity type, and the states it may run in.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIResetMobilePinContract implements MWAPIOperationContract {


    public static final String ACTION = "com.evritro.mobilewallet.ACTION_RESET_MOBILE_PIN";

    public static final String EXTRA_KEY_WORD = "keyword";
    /**
     * This key uses snake_case, unlike the camelCase keys of the P2P requests, so senders must
     * match it exactly.
     */
    public static final String EXTRA_NEW_MOBILE_PIN = "new_mobile_pin";

    @Override
    public Set<String> getExpectedExtras() {
        final Set<String> extraTypes = new HashSet<String>();
        extraTypes.add(EXTRA_KEY_WORD);
        extraTypes.add(EXTRA_NEW_MOBILE_PIN);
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
        // ACTIVE or BLOCKED only, with ISSUED left out, the reverse of the profile and tokens
        // requests, which leave out BLOCKED.
        return ExpectedProductState.ACTIVE.getState()
                | ExpectedProductState.BLOCKED.getState();
    }
}
