/*
 * Describes the request for a commission quote by card UID: its action string, the five extra keys
 * a request carries, the product entity type and the product states it may run in. Through the
 * updatable-operation methods it also names the actions to add or remove after the request
 * succeeds or fails. On success it adds the transfer-by-UID action and a save-details action next
 * to its own, while each of the other three lists holds only its own action.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIRequestP2PComissionByUIDContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {


    /**
     * Returned by getAction and, through getSelfAction, placed in each of the four operation lists
     * below.
     */
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMISSION_BY_UID";

    public static final String EXTRA_CARD_UID           = "cardUID";
    public static final String EXTRA_LAST_PAN_DIGITS    = "lastPANDigits";
    public static final String EXTRA_AMOUNT             = "amount";
    public static final String EXTRA_CURRENCY           = "currency";
    public static final String EXTRA_CVV                = "cvv";

    @Override
    public Set<String> getExpectedExtras() {
        // A new set is built on each call, so a caller that changes the returned set affects no
        // later result.
        final Set<String> extraTypes = new HashSet<String>();
        extraTypes.add(EXTRA_CARD_UID);
        extraTypes.add(EXTRA_LAST_PAN_DIGITS);
        extraTypes.add(EXTRA_AMOUNT);
        extraTypes.add(EXTRA_CURRENCY);
        extraTypes.add(EXTRA_CVV);
        return extraTypes;
    }

    @Override
    public int getEntityType() {
        return EntityType.PRODUCT.getValue();
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        // The ISSUED, ACTIVE and BLOCKED state values are joined with bitwise OR into one int.
        return ExpectedProductState.ISSUED.getState()
                | ExpectedProductState.ACTIVE.getState()
                | ExpectedProductState.BLOCKED.getState();
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(MWAPIRequestP2PTransferByUIDContract.ACTION);
        // This entry is a literal rather than a constant, so renaming the target action will not
        // update it.
        result.add("com.evritro.mobilewallet.ACTION_COMMAND_P2P_SAVE_DETAILS");
        result.add(getSelfAction());
        return result;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getSelfAction());
        return result;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getSelfAction());
        return result;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(getSelfAction());
        return result;
    }

    /**
     * Every list above gets its own action from here, so a subclass that overrides this changes
     * all four lists at once.
     */
    protected String getSelfAction() {
        return ACTION;
    }
}
