/*
 * Describes the balance service-info operation. It maps the service name "balance" to its action
 * string, accepts a product in the active or blocked state, and marks its result as storable
 * instead of keeping the base default of false.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

public class MWAPIBalanceContract extends MWAPIServiceOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.BALANCE";

    public static final String SERVICE_NAME = "balance";

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        // ORs the two state values together into one value that covers both states.
        return ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }

    @Override
    public boolean isStorable() {
        return true;
    }
}
