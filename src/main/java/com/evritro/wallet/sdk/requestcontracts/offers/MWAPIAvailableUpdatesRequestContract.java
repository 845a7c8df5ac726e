/*
 * Contract for requesting available updates for a product. It expects no extras, and on success or
 * failure alike it lists its own action both as the operation to add and as the one to remove. Its
 * expected state combines three product states, and getAction is the single source of the action
 * used in every list.
 */
package com.evritro.wallet.sdk.requestcontracts.offers;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class  MWAPIAvailableUpdatesRequestContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_REQUEST_AVAILABLE_UPDATES";

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Combines the DEFAULT, EXTERNAL and ACTIVE values into one int with bitwise OR; when those
     * values are distinct bits, each one survives in the result, so the mask carries all three
     * states.
     */
    @Override
    public int getExpectedState() {
        int expectedState = ExpectedProductState.DEFAULT.getState()
                | ExpectedProductState.EXTERNAL.getState()
                | ExpectedProductState.ACTIVE.getState();
        return expectedState;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

    /**
     * Reads the action through getAction, so a subclass that overrides getAction changes all four
     * lists too; each call builds a new list.
     */
    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        ArrayList<String> successNewOperations = new ArrayList<>();
        String selfAction = getAction();

        successNewOperations.add(selfAction);

        return successNewOperations;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        ArrayList<String> successRemovableOperations = new ArrayList<>();
        String selfAction = getAction();

        successRemovableOperations.add(selfAction);

        return successRemovableOperations;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        ArrayList<String> failNewOperations = new ArrayList<>();
        String selfAction = getAction();

        failNewOperations.add(selfAction);

        return failNewOperations;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        ArrayList<String> failRemovableOperations = new ArrayList<>();
        String selfAction = getAction();

        failRemovableOperations.add(selfAction);

        return failRemovableOperations;
    }

    /**
     * Returns an empty mutable set because the request needs no extras.
     */
    @Override
    public Set<String> getExpectedExtras() {
        Set<String> operationParams = new HashSet<>();
        return operationParams;
    }

}
