/*
 * Describes the request for a P2P transfer by phone. A request must carry amount, currency and
 * msisdn extras, and the product may be ISSUED, ACTIVE or BLOCKED. Only MWAPIOperationContract is
 * implemented, so no operation lists are given for after success or failure.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIP2PTransferByPhoneContract implements MWAPIOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER_BY_PHONE";
    /**
     * Repeated as literals in getExpectedExtras, so a rename here must also be made there.
     */
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_MSISDN = "msisdn";
    
    @Override
    public Set<String> getExpectedExtras() {
        // A new set per call, always holding the same three keys in no fixed order.
        final Set<String> expectedSet = new HashSet<String>();
        
        expectedSet.add("amount");
        expectedSet.add("currency");
        expectedSet.add("msisdn");
        
        return expectedSet;
    }

    @Override
    public String getAction() {
        return MWAPIP2PTransferByPhoneContract.ACTION;
    }

    @Override
    public int getExpectedState() {
        // Bitwise OR combines the three state values so any of them is accepted.
        return ExpectedProductState.ISSUED.getState() | ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }
    
    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }
}
