/*
 * Describes the transactions service operation. It keeps the base extras, the null result and the
 * non-storable default, and expects the product to be unavailable.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

public class MWAPITransactionsListContract extends MWAPIServiceOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.TRANSACTIONS_LIST";

    public static final String SERVICE_NAME = "transactions";

    public static final String RESPONSE_TRANSACTIONS_LIST = "transactionsList";

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Same expected state as the two identification-related contracts, unlike the
     * active-or-blocked value of the balance operations.
     */
    @Override
    public int getExpectedState() {
        return ExpectedProductState.UNAVAILABLE.getState();
    }
}
