/*
 * Describes the transfer request keyed by card UID: its action, its five extras (amount, currency,
 * CVV, last PAN digits, card UID), the product entity type and the ISSUED, ACTIVE or BLOCKED
 * states it may run in. As an updatable operation it returns four lists of actions to add or
 * remove after success or failure. Each list holds just its own action, so it adds no follow-up
 * step the way the commission-by-UID request adds this one.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIRequestP2PTransferByUIDContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {


    /**
     * The commission-by-UID contract adds this action to its success list.
     */
    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER_BY_UID";

    /**
     * Holds the same key string as the last-digits extra of the commission-by-UID contract, so
     * both requests use one key name.
     */
    public static final String EXTRA_PAN_LAST_PAN_DIGITS    = "lastPANDigits";
    public static final String EXTRA_AMOUNT                 = "amount";
    public static final String EXTRA_CURRENCY               = "currency";
    public static final String EXTRA_CVV                    = "cvv";
    public static final String EXTRA_CARD_UID               = "cardUID";

    @Override
    public Set<String> getExpectedExtras() {
        final Set<String> extraTypes = new HashSet<>();
        extraTypes.add(EXTRA_AMOUNT);
        extraTypes.add(EXTRA_CURRENCY);
        extraTypes.add(EXTRA_CVV);
        extraTypes.add(EXTRA_PAN_LAST_PAN_DIGITS);
        extraTypes.add(EXTRA_CARD_UID);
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
        return ExpectedProductState.ISSUED.getState()
                | ExpectedProductState.ACTIVE.getState()
                | ExpectedProductState.BLOCKED.getState();
    }

    /**
     * Holds only its own action, while the commission-by-UID success list also adds this transfer
     * and a save-details action.
     */
    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        ArrayList<String> result = new ArrayList<>();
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
     * Source of the single entry in all four lists; overriding it in a subclass changes them
     * together.
     */
    protected String getSelfAction() {
        return ACTION;
    }
}
