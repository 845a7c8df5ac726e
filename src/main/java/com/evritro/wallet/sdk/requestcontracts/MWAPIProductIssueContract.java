/*
 * Describes the product issue operation and what follows it. It requires only the request params
 * extra, accepts a product in the default or external state and targets the product entity. The
 * updatable contract lists tell which operation actions to add or drop after success or failure.
 * Subclasses extend the expected-extras set, and an optional Bundle of extra data can be stored
 * and read back.
 */
package com.evritro.wallet.sdk.requestcontracts;

import android.os.Bundle;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIProductIssueContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {

    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE";
    public static final String EXTRA_UPDATE_ID = "extra_update_id";

    public static final String EXTRA_ADDITIONAL_ACTION = "extra_additional_action";

    public static final String EXTRA_ADDITIONAL_ACTION_EXTRAS = "extra_additional_action_extras";

    private Bundle mAdditionalExtras;

    @Override
    public Set<String> getExpectedExtras() {
        // A new set on each call lets subclasses add keys to what they get from super.
        Set<String> expectedExtras = new HashSet<String>();
        expectedExtras.add(EXTRA_REQUEST_PARAMS);
        return expectedExtras;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        // Lists the two P2P commission actions, the state check and the product activation action
        // as operations to add on success.
        final ArrayList<String> successNewOperationsList = new ArrayList<>();
        successNewOperationsList.add("com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION");
        successNewOperationsList.add("com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMISSION_BY_UID");
        successNewOperationsList.add("com.ixnebex.mobilewallet.ACTION_CHECK_STATE");
        successNewOperationsList.add("com.ixnebex.mobilewallet.ACTION_CHANGE_STATE.ACTION_ACTIVATE_PRODUCT");
        return successNewOperationsList;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        final ArrayList<String> removableSuccessOperationsList = new ArrayList<String>();
        removableSuccessOperationsList.add("com.evritro.mobilewallet.ACTION_COMMAND_REISSUE_SERVICE_INSTANCE");
        removableSuccessOperationsList.add("com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE");
        // Uses this class's ACTION directly, so it stays fixed in subclasses, unlike the fail
        // lists, which call the overridable getSelfAction.
        removableSuccessOperationsList.add(ACTION);
        return removableSuccessOperationsList;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        final ArrayList<String> failNewOperationsList = new ArrayList<>();
        failNewOperationsList.add(getSelfAction());
        return failNewOperationsList;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        final ArrayList<String> failRemovableOperationsList = new ArrayList<String>();
        failRemovableOperationsList.add(getSelfAction());
        return failRemovableOperationsList;
    }

    protected String getSelfAction() {
        return ACTION;
    }

    public String getAdditionalAction() {
        // Always null here; a subclass may override it.
        return null;
    }

    public Bundle getAdditionalActionExtras() {
        // Gives a new empty Bundle when none was set, so callers never get null; a Bundle that was
        // set is returned as the same object.
        return mAdditionalExtras == null ? new Bundle(): mAdditionalExtras;
    }

    @Override
    public int getExpectedState() {
        // Bitwise OR merges the default and external state values into one mask.
        return ExpectedProductState.DEFAULT.getState() | ExpectedProductState.EXTERNAL.getState();
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    public void setAdditionalExtras(Bundle extras) {
        mAdditionalExtras = extras;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }
}
