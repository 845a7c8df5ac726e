/*
 * Extends the product issue contract so that a paid issue request must also carry the pay entity
 * id and main payment info extras, alongside the inherited request params key; all other values
 * are inherited.
 */
package com.evritro.wallet.sdk.requestcontracts;

import java.util.Set;

/**
 * Contract class for paid product issuing API
 * @see MWAPIPaidOperationContractInterface
 *
 */
public class MWAPIPaidProductIssueRequestContract extends MWAPIProductIssueContract
        implements MWAPIPaidOperationContractInterface{

    @Override
    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = super.getExpectedExtras();
        expectedExtras.add(EXTRA_PAY_ENTITY_ID);
        expectedExtras.add(EXTRA_MAIN_PAYMENT_INFO);
        return expectedExtras;
    }
}
