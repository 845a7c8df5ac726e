/*
 * Describes the request that turns payment off on a product: it needs no extras, accepts only an
 * ACTIVE product and targets the PRODUCT entity type. Its ACTION text also appears in the success
 * list of MWAPIChangeMobilePinContract. It has no success or failure operation lists of its own.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIPayDisableContract implements MWAPIOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_PAY_DISABLE";
    
    @Override
    public Set<String> getExpectedExtras() {
        // Empty, so no extras are required.
        final Set<String> expectedSet = new HashSet<String>();
        
        return expectedSet;
    }

    @Override
    public String getAction() {
        return MWAPIPayDisableContract.ACTION;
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
