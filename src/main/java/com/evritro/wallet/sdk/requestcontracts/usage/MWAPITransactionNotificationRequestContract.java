/*
 * Describes the transaction notification request: its action, the two extras it expects (a service
 * id and an offer id), the product entity type, and the state it requires.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPITransactionNotificationRequestContract implements MWAPIOperationContract {


    public static final String ACTION = "com.evritro.mobilewallet.ACTION_NOTIFY_TRANSACTION";

    public static final String EXTRA_SERVICE_ID        = "extra_service_id";
    public static final String EXTRA_OFFER_ID          = "extra_offer_id";

    @Override
    public Set<String> getExpectedExtras() {
        final Set<String> expected = new HashSet<>();
        expected.add(EXTRA_SERVICE_ID);
        expected.add(EXTRA_OFFER_ID);
        return expected;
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
        // The state comes from ExpectedWalletState rather than ExpectedProductState, and only its
        // ACTIVE value is returned, with no other state ORed in.
        return ExpectedWalletState.ACTIVE.getState();
    }
}
