/*
 * Describes the wallet request for a transport ticket sector key, identified by a transport card
 * entity id and a mifare_uid, and valid only for an active wallet. Each of the four operation
 * lists holds just this contract's action and is created anew per call. The entity type is wallet.
 */
package com.evritro.wallet.sdk.requestcontracts.topup;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPITransportTicketsSectorKeyRequestContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    /**
     * The same key string is used by the two ticket-update contracts.
     */
    public static final String EXTRA_MIFARE_UID = "mifare_uid";
    public static final String EXTRA_TRANSPORT_CARD_ENTITY_ID = "transport_card_entity_id";
    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKETS_SECTOR_KEY";

    @Override
    public Set<String> getExpectedExtras() {
        // Holds exactly the two keys declared above, in a new set on each call.
        Set<String> set = new HashSet<String>();

        set.add(EXTRA_TRANSPORT_CARD_ENTITY_ID);
        set.add(EXTRA_MIFARE_UID);

        return set;
    }

    @Override
    public ArrayList<String> getSuccessNewOperationsList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getSelfAction());
        return list;
    }

    @Override
    public ArrayList<String> getSuccessRemovableOperationsList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getSelfAction());
        return list;
    }

    @Override
    public ArrayList<String> getFailNewOperationsList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getSelfAction());
        return list;
    }

    @Override
    public ArrayList<String> getFailRemovableOperationsList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getSelfAction());
        return list;
    }

    /**
     * Used for all four lists while getAction reads ACTION itself, so overriding this alone
     * changes the lists but not the action.
     */
    protected String getSelfAction() {
        return ACTION;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        return ExpectedWalletState.ACTIVE.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
