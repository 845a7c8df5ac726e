/*
 * Describes the metaInfo service operation. Besides the base service-name extra, it requires a
 * keyword extra, and it expects the product to be active or blocked.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

import java.util.Set;

public class MWAPICardInfoContract extends MWAPIServiceOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_CARD_INFO";

    public static final String SERVICE_NAME = "metaInfo";

    public static final String EXTRA_KEY_WORD = "extra_keyword";

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public Set<String> getExpectedExtras() {
        // The base returns a fresh HashSet on every call, so adding the keyword does not touch
        // another call's set. The result holds extra_service_name and extra_keyword.
        Set<String> expectedExtras = super.getExpectedExtras();
        expectedExtras.add(EXTRA_KEY_WORD);
        return expectedExtras;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        // Same combined active-or-blocked value as the balance contract.
        return ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }

}
