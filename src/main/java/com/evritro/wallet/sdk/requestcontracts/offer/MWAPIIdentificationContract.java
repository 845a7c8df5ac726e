/*
 * Describes the offer operation named getVerificationCode, whose expected product state is
 * UNAVAILABLE. It extends the offer base contract and also implements the updatable-operation
 * interface. Its four success and failure lists are all built from getSelfAction, so each list
 * holds just that one action, whether the request succeeds or fails.
 */
package com.evritro.wallet.sdk.requestcontracts.offer;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIIdentificationContract extends MWAPIOfferOperationContract implements MWAPIUpdatableOperationContract {

    public static final String OPERATION_NAME = "getVerificationCode";
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_OFFER_OPERATION.IDENTIFICATION";

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    /**
     * Builds a fresh set instead of extending the inherited one, so the result holds only
     * extra_request_params and not the base class's operation-name extra.
     */
    @Override
    public Set<String> getExpectedExtras() {
        Set<String> operationParams = new HashSet<>();
        operationParams.add("extra_request_params");
        return operationParams;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedProductState.UNAVAILABLE.getState();
    }

    /**
     * Each call returns a new list, so a caller may change it without affecting later calls.
     */
    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        ArrayList<String> successNewOperations = new ArrayList<>();
        String selfAction = getSelfAction();
        successNewOperations.add(selfAction);
        return successNewOperations;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        ArrayList<String> successRemovableOperations = new ArrayList<>();
        String selfAction = getSelfAction();
        successRemovableOperations.add(selfAction);
        return successRemovableOperations;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        ArrayList<String> failNewOperations = new ArrayList<>();
        String selfAction = getSelfAction();
        failNewOperations.add(selfAction);
        return failNewOperations;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        ArrayList<String> failRemovableOperations = new ArrayList<>();
        String selfAction = getSelfAction();
        failRemovableOperations.add(selfAction);
        return failRemovableOperations;
    }

    /**
     * All four list getters call this, so a subclass that overrides it changes every list at once;
     * overriding getAction alone would leave the lists on ACTION.
     */
    protected String getSelfAction() {
        return ACTION;
    }
}
