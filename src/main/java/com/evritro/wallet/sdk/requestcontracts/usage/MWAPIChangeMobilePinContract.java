/*
 * Describes the request that changes the mobile PIN on a product. It defines the action string,
 * the two extras a request must carry, the state and entity type it needs, and the operation lists
 * reported after success or failure. Every list getter builds a new collection on each call, so a
 * caller can change what it gets back without affecting later calls. The lists that name this
 * operation get it from getSelfAction rather than reading ACTION directly.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIChangeMobilePinContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_CHANGE_MOBILE_PIN";
    /**
     * These keys are repeated as literals in getExpectedExtras, so renaming a constant here does
     * not change the expected set unless the literal is edited too.
     */
    public static final String EXTRA_OLD_MOBILE_PIN = "old_mobile_pin";
    public static final String EXTRA_NEW_MOBILE_PIN = "new_mobile_pin";
    
    @Override
    public Set<String> getExpectedExtras() {
        // A new set is built on every call; the result always holds exactly the two PIN keys.
        final Set<String> expectedSet = new HashSet<String>();
        
        expectedSet.add("old_mobile_pin");
        expectedSet.add("new_mobile_pin");
        
        return expectedSet;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        // These three strings equal the ACTION constants of MWAPIPayEnableContract,
        // MWAPIPayDisableContract and MWAPICheckPaymentAvailabilityContract. They are written out
        // as text, so a change to any of those constants must be copied here by hand.
        list.add("com.evritro.mobilewallet.ACTION_PAY_ENABLE");
        list.add("com.evritro.mobilewallet.ACTION_PAY_DISABLE");
        list.add("com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY");
        // Added last, so with the default getSelfAction the list has four entries and ends with
        // this contract's own action.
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
     * A subclass can override this to change the action named in all four lists, while getAction
     * keeps returning ACTION.
     */
    protected String getSelfAction() {
        return MWAPIChangeMobilePinContract.ACTION;
    }

    @Override
    public String getAction() {
        return MWAPIChangeMobilePinContract.ACTION;
    }

    @Override
    public int getExpectedState() {
        // Only the ACTIVE state is returned here, unlike the P2P and check-state contracts that OR
        // three states together.
        return ExpectedProductState.ACTIVE.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

}
