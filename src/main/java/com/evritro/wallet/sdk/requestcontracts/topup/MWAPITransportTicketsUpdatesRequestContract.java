/*
 * Describes the wallet request for transport ticket updates, taking a transport card entity id, a
 * mifare UID and a ticket image, and allowed only for an active wallet. Each call to a list method
 * returns a new list holding just this contract's action, for success and failure alike. The
 * entity type is wallet.
 */
package com.evritro.wallet.sdk.requestcontracts.topup;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPITransportTicketsUpdatesRequestContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKETS_UPDATES";
    /**
     * These key names match strings used in the update-ticket and sector-key contracts.
     */
    public static final String EXTRA_TICKET_IMAGE = "ticket_image";
    public static final String EXTRA_MIFARE_UID = "mifare_uid";
    public static final String EXTRA_TRANSPORT_CARD_ENTITY_ID = "transport_card_entity_id";
    public static final String EXTRA_IDTT = "idtt";

    @Override
    public Set<String> getExpectedExtras() {
        // Holds the card id, UID and image keys, in a fresh set on each call.
        Set<String> set = new HashSet<String>();

        set.add(EXTRA_TRANSPORT_CARD_ENTITY_ID);
        set.add(EXTRA_MIFARE_UID);
        set.add(EXTRA_TICKET_IMAGE);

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
     * Feeds every list method below, but getAction does not call it, so the two stay equal only
     * while this is not overridden.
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
        // Restricts the request to an active wallet, with no other state combined in.
        return ExpectedWalletState.ACTIVE.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
