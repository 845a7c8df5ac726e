/*
 * Contract for reissuing a product, built on the product issue contract. It replaces the action,
 * the self action and the expected extras, and sets the expected state to EXTERNAL ORed with
 * REISSUED.
 */
package com.evritro.wallet.sdk.requestcontracts.restoration;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIProductIssueContract;

import java.util.HashSet;
import java.util.Set;

public class MWAPIReissueProductContract
        extends MWAPIProductIssueContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REISSUE_SERVICE_INSTANCE";
    public static final String EXTRA_KEYWORD = "extra_keyword";

    /**
     * Replaces the inherited extras with a fresh set that holds only extra_keyword.
     */
    @Override
    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = new HashSet<>();
        expectedExtras.add(EXTRA_KEYWORD);
        return expectedExtras;
    }

    /**
     * Replaces the inherited self action with the reissue ACTION, so inherited code that reads
     * getSelfAction gets this action.
     */
    @Override
    protected String getSelfAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        int expectedState = ExpectedProductState.EXTERNAL.getState()
                | ExpectedProductState.REISSUED.getState();
        return expectedState;
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
