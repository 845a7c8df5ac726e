/*
 * Base for offer operations. It sets the entity type to product, returns a default null result,
 * and starts the expected extras with the operation-name key. Subclasses supply the action, the
 * operation name and the expected state.
 */
package com.evritro.wallet.sdk.requestcontracts.offer;

import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public abstract class MWAPIOfferOperationContract  implements MWAPIOperationContract {

    public static final String ACTION_PREFIX  = "com.evritro.mobilewallet.ACTION_OFFER_OPERATION";
    public static final String EXTRA_OPERATION_NAME = "extra_operation_name";

    @Override
    public abstract String getAction();

    public abstract String getOperationName();

    public String getResult() {
        return null;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

    /**
     * Returns a new mutable set each time, so subclasses such as the bank-issue contract can add
     * their own keys to it.
     */
    @Override
    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = new HashSet<>();
        expectedExtras.add(EXTRA_OPERATION_NAME);
        return expectedExtras;
    }

}
