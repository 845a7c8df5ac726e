/*
 * Describes the request that turns payment on for a product. It requires the mobile_pin extra,
 * accepts only an ACTIVE product and targets the PRODUCT entity type. Its ACTION text also appears
 * in MWAPIChangeMobilePinContract's success list, and it has no operation lists of its own.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIPayEnableContract implements MWAPIOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_PAY_ENABLE";
    /**
     * getExpectedExtras adds the literal "mobile_pin", which must stay equal to this key.
     */
    public static final String EXTRA_MOBILE_PIN = "mobile_pin";

    @Override
    public Set<String> getExpectedExtras() {
        final Set<String> expectedSet = new HashSet<String>();
        
        expectedSet.add("mobile_pin");

        return expectedSet;
    }

    @Override
    public String getAction() {
        return MWAPIPayEnableContract.ACTION;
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
