/*
 * Describes the paid wallet request that updates a transport ticket. It needs ticket details, a
 * product and pay entity id and the main payment info, and is allowed only while the wallet is
 * active. As in the other topup contracts, all four operation lists carry just its own action and
 * are rebuilt on every call.
 */
package com.evritro.wallet.sdk.requestcontracts.topup;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIPaidOperationContractInterface;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPIUpdateTransportTicketRequestContract implements
        MWAPIOperationContract, MWAPIUpdatableOperationContract, MWAPIPaidOperationContractInterface {

    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_UPDATE_TRANSPORT_TICKET";
    /**
     * The image, UID and idtt keys match strings used by the ticket-update contracts.
     */
    public static final String EXTRA_TICKET_SERIA = "ticket_seria";
    public static final String EXTRA_TICKET_IMAGE = "ticket_image";
    public static final String EXTRA_MIFARE_UID = "mifare_uid";
    public static final String EXTRA_IDTT = "idtt";

    @Override
    public Set<String> getExpectedExtras() {
        // Six keys in all: three from the constants above and three literals, two of which also
        // appear in the commission contract.
        Set<String> set = new HashSet<String>();

        set.add(EXTRA_MIFARE_UID);
        set.add(EXTRA_TICKET_IMAGE);
        set.add(EXTRA_TICKET_SERIA);
        set.add("product_entity_id");
        set.add("extra_main_payment_info");
        set.add("extra_pay_entity_id");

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
     * Read by each list method, while getAction returns ACTION directly, so a subclass overriding
     * this would make the lists and the action differ.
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
