/*
 * Contract for recovering a product service instance that is in the EXTERNAL state. It asks for no
 * extras. Through the updatable interface it tells which operation actions to add or remove after
 * the request. Success adds payment, commission, card-info and state-check actions and removes the
 * issue, reissue and recover actions. Failure names the recover action itself in both lists.
 */
package com.evritro.wallet.sdk.requestcontracts.restoration;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIRecoverProductContract
        implements MWAPIOperationContract, MWAPIUpdatableOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE";
    public static final String EXTRA_PRODUCT_REFERENCE = "serviceReference";

    @Override
    public Set<String> getExpectedExtras() {
        return new HashSet<>();
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        int expectedState = ExpectedProductState.EXTERNAL.getState();
        return expectedState;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

    /**
     * The actions are written as string literals rather than taken from other contracts' ACTION
     * constants, so renaming such a constant leaves these entries unchanged. The list is built
     * afresh on each call, in this order.
     */
    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        ArrayList<String> successNewOperations = new ArrayList<>();

        successNewOperations.add("com.evritro.mobilewallet.ACTION_PAY_ENABLE");
        successNewOperations.add("com.evritro.mobilewallet.ACTION_PAY_DISABLE");
        successNewOperations.add("com.ixnebex.mobilewallet.ACTION");
        successNewOperations.add("com.ixnebex.mobilewallet.ACTION");
        successNewOperations.add("com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION");
        successNewOperations.add("com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMISSION_BY_UID");
        successNewOperations.add("com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_CARD_INFO");
        successNewOperations.add("com.ixnebex.mobilewallet.ACTION_CHECK_STATE");

        return successNewOperations;
    }

    /**
     * The first entry equals MWAPIReissueProductContract.ACTION and the second equals this class's
     * ACTION, so a successful recovery lists both restoration commands for removal.
     */
    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        ArrayList<String> successRemovableOperations = new ArrayList<>();

        successRemovableOperations.add("com.evritro.mobilewallet.ACTION_COMMAND_REISSUE_SERVICE_INSTANCE");
        successRemovableOperations.add("com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE");
        successRemovableOperations.add("com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE");

        return successRemovableOperations;
    }

    /**
     * The recover action appears in both failure lists, so after a failed attempt it is listed
     * both to add and to remove; the order in which the two lists are applied is left to their
     * caller.
     */
    @Override
    public ArrayList<String> getFailNewOperationsList() {
        ArrayList<String> failNewOperations = new ArrayList<>();

        failNewOperations.add("com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE");

        return failNewOperations;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        ArrayList<String> failRemovableOperations = new ArrayList<>();

        failRemovableOperations.add("com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE");

        return failRemovableOperations;
    }

}
