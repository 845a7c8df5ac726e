/*
 * Describes the request that drops stored P2P card details, picked by the cardUid extra. The
 * product may be ISSUED, ACTIVE or BLOCKED. Its ACTION text also appears in the success
 * new-operations list of MWAPIP2PSaveDetailsContract. Each of its own four operation lists holds
 * just the action from getSelfAction and is built anew on every call.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIP2PDropDetailsContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_P2P_DROP_DETAILS";
    /**
     * getExpectedExtras adds the literal "cardUid", which must stay equal to this key.
     */
    public static final String EXTRA_CARD_UID = "cardUid";
    
    @Override
    public Set<String> getExpectedExtras() {
        final Set<String> expectedSet = new HashSet<String>();
        
        expectedSet.add("cardUid");
        
        return expectedSet;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        // Each list getter returns a new one-element list, so a caller's changes do not carry over
        // to later calls.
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
     * A subclass override changes the entry in all four lists at once, while getAction still
     * returns ACTION.
     */
    protected String getSelfAction() {
        return MWAPIP2PDropDetailsContract.ACTION;
    }

    @Override
    public String getAction() {
        return MWAPIP2PDropDetailsContract.ACTION;
    }

    @Override
    public int getExpectedState() {
        // Three states are combined with bitwise OR, so a product in any of them is accepted by
        // whatever checks this value.
        return ExpectedProductState.ISSUED.getState() | ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }
    
    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

}
