/*
 * Describes the request that checks a product's state. It needs no extras and, unlike the pay
 * contracts, accepts a product in any of three states. Each of the four operation lists holds only
 * the action from getSelfAction, and a new list is built on every call.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPICheckStateContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    /**
     * getAction returns this string, and by default getSelfAction does too, so it is the one entry
     * in every operation list.
     */
    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_CHECK_STATE";

    @Override
    public Set<String> getExpectedExtras() {
        // The set is empty, so no extras are required for this action.
        final Set<String> expectedSet = new HashSet<String>();
        
        return expectedSet;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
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
     * Protected hook: a subclass override changes all four lists at once but not getAction.
     */
    protected String getSelfAction() {
        return MWAPICheckStateContract.ACTION;
    }
    
    @Override
    public String getAction() {
        return MWAPICheckStateContract.ACTION;
    }
    
    @Override
    public int getExpectedState() {
        // The three state values are merged with bitwise OR into one int, so the result carries
        // every bit set in ISSUED, ACTIVE or BLOCKED.
        return ExpectedProductState.ISSUED.getState() | ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }
}
