/*
 * Describes the request that saves P2P card details from the pan, expiryMonth and expiryYear
 * extras, on a product that is ISSUED, ACTIVE or BLOCKED. On success its new-operations list names
 * the drop-details action ahead of its own, which ties it to MWAPIP2PDropDetailsContract. The
 * other three lists hold only its own action. Every list getter returns a freshly built list.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIP2PSaveDetailsContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_P2P_SAVE_DETAILS";
    /**
     * These keys are repeated as literals in getExpectedExtras, so both places must change
     * together.
     */
    public static final String EXTRA_EXP_MONTH = "expiryMonth";
    public static final String EXTRA_EXP_YEAR = "expiryYear";
    public static final String EXTRA_PAN = "pan";

    @Override
    public Set<String> getExpectedExtras() {
        final Set<String> expectedSet = new HashSet<String>();
        
        // Always exactly three keys in a new set; HashSet keeps no order.
        expectedSet.add("pan");
        expectedSet.add("expiryMonth");
        expectedSet.add("expiryYear");
        
        return expectedSet;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        final ArrayList<String> list = new ArrayList<String>();
        
        // Equals MWAPIP2PDropDetailsContract.ACTION but is written out as text, so any change to
        // that constant must be copied here. With the default getSelfAction this list has two
        // entries: drop details first, then save details.
        list.add("com.evritro.mobilewallet.ACTION_COMMAND_P2P_DROP_DETAILS");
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
     * Overriding this changes the self entry in all four lists but not getAction.
     */
    protected String getSelfAction() {
        return MWAPIP2PSaveDetailsContract.ACTION;
    }

    @Override
    public String getAction() {
        return MWAPIP2PSaveDetailsContract.ACTION;
    }

    @Override
    public int getExpectedState() {
        // Bitwise OR merges the three state values into one int.
        return ExpectedProductState.ISSUED.getState() | ExpectedProductState.ACTIVE.getState() | ExpectedProductState.BLOCKED.getState();
    }
    
    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

}
