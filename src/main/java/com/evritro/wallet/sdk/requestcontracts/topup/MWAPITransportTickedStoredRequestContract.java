/*
 * Describes the wallet request that reports a transport ticket as stored, carrying a success value
 * and a failure reason, for an active wallet only. Its four operation lists each hold just its own
 * action and are built fresh on every call. The entity type is wallet.
 */
package com.evritro.wallet.sdk.requestcontracts.topup;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MWAPITransportTickedStoredRequestContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
    public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKET_STORED";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_FAIL_REASON = "fail_reason";


    @Override
    public Set<String> getExpectedExtras() {
        // Always holds exactly these two keys in a new set, so callers may add to the result
        // without affecting later calls.
        Set<String> set = new HashSet<String>();

        set.add(EXTRA_SUCCESS);
        set.add(EXTRA_FAIL_REASON);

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
     * Source of the action in each list below; unlike getAction it can be overridden, so the two
     * could diverge in a subclass.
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
        // Requires the wallet's ACTIVE state, the same value each topup contract in this package
        // returns.
        return ExpectedWalletState.ACTIVE.getState();
    }

    @Override
    public int getEntityType() {
        return EntityType.WALLET.getValue();
    }
}
