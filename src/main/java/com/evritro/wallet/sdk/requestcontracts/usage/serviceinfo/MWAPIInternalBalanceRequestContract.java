/*
 * Describes the currentBalance operation under the internal action prefix. Like the balance
 * contract, it accepts an active or blocked product and is storable.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

public class MWAPIInternalBalanceRequestContract extends MWAPIInternalServiceOperationContract {

    /**
     * ACTION_PREFIX resolves to the internal class's field, which hides the base one, giving
     * "com.evritro.mobilewallet.SE_SERVICE_OPERATION.BALANCE".
     */
    public static final String ACTION = ACTION_PREFIX + ".BALANCE";

    public static final String SERVICE_NAME = "currentBalance";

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
        return ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }

    @Override
    public boolean isStorable() {
        return true;
    }

}
