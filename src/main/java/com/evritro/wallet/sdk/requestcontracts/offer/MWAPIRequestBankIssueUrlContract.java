/*
 * Contract for the offer operation named getBspbLoginUrl, whose expected product state is
 * UNAVAILABLE. It does not implement the updatable interface, so it declares no follow-up
 * operation lists.
 */
package com.evritro.wallet.sdk.requestcontracts.offer;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

import java.util.Set;

public class MWAPIRequestBankIssueUrlContract extends MWAPIOfferOperationContract {

    public static final String OPERATION_NAME = "getBspbLoginUrl";
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_OFFER_OPERATIONREQUEST_BANK_ISSUE_URL";

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    /**
     * Extends the inherited set, so the request expects both extra_operation_name and
     * extra_request_params.
     */
    @Override
    public Set<String> getExpectedExtras() {
        Set<String> operationParams = super.getExpectedExtras();
        operationParams.add("extra_request_params");
        return operationParams;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedProductState.UNAVAILABLE.getState();
    }

}
