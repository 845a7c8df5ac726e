/*
 * Base contract for service-info operations. Each subclass supplies an action and a service name,
 * gets the product entity type, and starts from an expected-extras set holding only the
 * service-name key. The result defaults to null and storable defaults to false, and subclasses
 * override these where needed.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public abstract class MWAPIServiceOperationContract implements MWAPIOperationContract {

    public static final String ACTION_PREFIX = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION";

    public static final String EXTRA_SERVICE_NAME = "extra_service_name";

    public static final String EXTRA_RESULT = "extra_result";

    public static final String EXTRA_NEED_UPDATE_PRODUCT = "extra_need_update_product";

    @Override
    public Set<String> getExpectedExtras() {
        // A new set on each call lets subclasses add keys without altering the set returned by any
        // other call.
        Set<String> expectedExtras = new HashSet<String>();
        expectedExtras.add(EXTRA_SERVICE_NAME);
        return expectedExtras;
    }

    @Override
    public abstract String getAction();

    public abstract String getServiceName();

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

    /**
     * Returns null unless a subclass overrides it, as MWAPISpIdentificationContract does.
     */
    public String getResult() {
        return null;
    }

    public boolean isStorable() {
        return false;
    }

}
