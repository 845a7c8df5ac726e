/*
 * Describes the product removal operation: its action, a single required keyword extra, a closed
 * product as the expected state, and the product entity type. After success no new operations are
 * listed and the removal action is dropped. After failure the removal action is listed both as new
 * and as removable. These lists go through the overridable getSelfAction.
 */
package com.evritro.wallet.sdk.requestcontracts;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIRemoveProductContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {

    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_REMOVE_PRODUCT";


    public static final String EXTRA_KEYWORD = "keyword";

    public static final String EXTRA_SERVICE_REFERENCE = "service_reference";

    @Override
    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = new HashSet<String>();
        expectedExtras.add(EXTRA_KEYWORD);
        return expectedExtras;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedProductState.CLOSED.getState();
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        // Returns an empty list rather than null, so callers can iterate it directly.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        final ArrayList<String> removableOperationsList = new ArrayList<>();
        removableOperationsList.add(getSelfAction());
        return removableOperationsList;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        final ArrayList<String> successNewOperationsList = new ArrayList<>();
        successNewOperationsList.add(getSelfAction());
        return successNewOperationsList;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        final ArrayList<String> removableOperationsList = new ArrayList<>();
        removableOperationsList.add(getSelfAction());
        return removableOperationsList;
    }

    /**
     * A subclass can override this to put its own action in the three non-empty lists; getAction
     * is separate and is not affected.
     */
    protected String getSelfAction() {
        return ACTION;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

}
