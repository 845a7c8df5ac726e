/*
 * Describes the request that forces payment off on a product. It needs no extras, accepts only an
 * ACTIVE product and targets the PRODUCT entity type. It implements only MWAPIOperationContract
 * and so has no success or failure operation lists.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIForcePayDisableContract implements MWAPIOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_FORCE_PAY_DISABLE";

    @Override
    public Set<String> getExpectedExtras() {
        // A new empty set is made per call, so no extras are required.
        final Set<String> expectedSet = new HashSet<String>();
        
        return expectedSet;
    }

    @Override
    public String getAction() {
        return MWAPIForcePayDisableContract.ACTION;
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
