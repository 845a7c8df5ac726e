/*
 * Describes the wallet request for a commission. It needs a product entity id and main payment
 * info and is allowed only while the wallet is active. Every operation list it builds holds just
 * this contract's own action, whether on success or failure and whether new or removable, and each
 * call returns a new collection.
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

public class MWAPICommissionRequestContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract,
        MWAPIPaidOperationContractInterface {
    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_REQUEST_COMMISSION";
    @Override
    public Set<String> getExpectedExtras() {
        // Keys are given as literals, and the same two strings also appear in the update-ticket
        // contract's extras.
        Set<String> set = new HashSet<String>();
        set.add("product_entity_id");
        set.add("extra_main_payment_info");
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
     * Feeds all four lists, while getAction returns ACTION directly, so a subclass overriding this
     * would change the lists but not the reported action.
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
