/*
 * Extends the product update contract so that a paid update must also carry the pay entity id and
 * the update payment info extras; the action, expected state and operation lists are inherited.
 */
package com.evritro.wallet.sdk.requestcontracts;

import java.util.Set;

/**
 * Contract class for paid product update API
 * @see MWAPIPaidOperationContractInterface
 *
 */
public class MWAPIIssuePaidProductUpdateRequestContract extends MWAPIIssueProductUpdateRequestContract
        implements MWAPIPaidOperationContractInterface {

    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = super.getExpectedExtras();
        expectedExtras.add(EXTRA_PAY_ENTITY_ID);
        expectedExtras.add(EXTRA_UPDATE_PAYMENT_INFO);
        return expectedExtras;
    }
}
