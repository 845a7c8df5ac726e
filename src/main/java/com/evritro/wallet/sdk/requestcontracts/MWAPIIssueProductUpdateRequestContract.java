/*
 * Describes the product update operation on top of the product issue contract. It adds the update
 * id to the inherited request params extra, uses its own action and expects an active product.
 * Each of the four success and fail lists holds only this contract's action, taken from getAction.
 */
package com.evritro.wallet.sdk.requestcontracts;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

import java.util.ArrayList;
import java.util.Set;

public class MWAPIIssueProductUpdateRequestContract extends MWAPIProductIssueContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_ISSUE_PRODUCT_UPDATE";

    @Override
    public Set<String> getExpectedExtras() {
        // The parent returns a new HashSet on each call, so adding here leaves other callers' sets
        // unchanged.
        Set<String> expectedExtras = super.getExpectedExtras();
        expectedExtras.add(EXTRA_UPDATE_ID);
        return expectedExtras;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        final ArrayList<String> successNewOperationsList = new ArrayList<>();
        // The action comes from the overridable getAction, so a subclass that overrides it changes
        // all four lists.
        successNewOperationsList.add(getAction());
        return successNewOperationsList;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {

        final ArrayList<String> removableOperationsList = new ArrayList<>();
        removableOperationsList.add(getAction());
        return removableOperationsList;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        final ArrayList<String> failNewOperationsList = new ArrayList<>();
        failNewOperationsList.add(getAction());
        return failNewOperationsList;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        final ArrayList<String> failNewOperationsList = new ArrayList<>();
        failNewOperationsList.add(getAction());
        return failNewOperationsList;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedProductState.ACTIVE.getState();
    }
}
