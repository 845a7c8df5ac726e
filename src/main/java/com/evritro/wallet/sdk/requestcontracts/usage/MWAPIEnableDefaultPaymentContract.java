/*
 * Describes the request that turns on the default payment setting on a product. It needs no
 * extras, accepts only an ACTIVE product and targets the PRODUCT entity type. Since it implements
 * only MWAPIOperationContract, it supplies no operation lists for after success or failure.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIEnableDefaultPaymentContract implements MWAPIOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_ENABLE_DEFAULT";

    @Override
    public Set<String> getExpectedExtras() {
        // Empty, so a request for this action carries no required extras.
        final Set<String> expectedSet = new HashSet<String>();

        return expectedSet;
    }

    @Override
    public String getAction() {
        return MWAPIEnableDefaultPaymentContract.ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedProductState.ACTIVE.getState();
    }
    
    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

}
