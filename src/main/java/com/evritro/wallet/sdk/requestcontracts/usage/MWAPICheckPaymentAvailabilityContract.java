/*
 * Describes the request that checks whether payment is available on a product. It needs no extras
 * and expects the product to be ACTIVE. Each of its four operation lists holds one entry, the
 * action from getSelfAction, and each is built fresh on every call. Besides the operation and
 * updatable interfaces it also implements MWAPISecureContract, which no other contract in this
 * group does.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPISecureContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPICheckPaymentAvailabilityContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract, MWAPISecureContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY";
    
    @Override
    public Set<String> getExpectedExtras() {
        // An empty set means a request for this action needs no extras; a new set is made on every
        // call.
        final Set<String> expectedSet = new HashSet<String>();

        return expectedSet;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        // Every list getter here returns a new one-element list, so callers may add to or clear it
        // without changing later results.
        list.add(getSelfAction());
        
        return list;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        list.add(getSelfAction());
        
        return list;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        list.add(getSelfAction());
        
        return list;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        list.add(getSelfAction());
        
        return list;
    }

    /**
     * Overriding this in a subclass changes the entry in every list, while getAction still returns
     * ACTION.
     */
    protected String getSelfAction() {
        return MWAPICheckPaymentAvailabilityContract.ACTION;
    }
    
    @Override
    public String getAction() {
        return MWAPICheckPaymentAvailabilityContract.ACTION;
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
