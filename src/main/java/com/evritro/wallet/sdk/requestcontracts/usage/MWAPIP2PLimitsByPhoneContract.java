/*
 * Describes the request for P2P limits looked up by phone. It needs no extras, the product may be
 * ISSUED, ACTIVE or BLOCKED, and the entity type is PRODUCT. Only MWAPIOperationContract is
 * implemented, so no success or failure operation lists are defined.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIP2PLimitsByPhoneContract implements MWAPIOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_LIMITS_BY_PHONE";
    
    @Override
    public Set<String> getExpectedExtras() {
        // Empty set: no extras are required for this action.
        final Set<String> expectedSet = new HashSet<String>();
        
        return expectedSet;
    }

    @Override
    public String getAction() {
        return MWAPIP2PLimitsByPhoneContract.ACTION;
    }

    @Override
    public int getExpectedState() {
        // Bitwise OR of three state values into one int.
        return ExpectedProductState.ISSUED.getState() | ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }
    
    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

}
