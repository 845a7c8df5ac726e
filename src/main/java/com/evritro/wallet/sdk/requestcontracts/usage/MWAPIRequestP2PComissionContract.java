/*
 * Describes the request for a commission quote from full card details: its action, the six extra
 * keys a request carries (card number, expiry month and year, amount, currency, CVV), the product
 * entity type and the ISSUED, ACTIVE or BLOCKED states it may run in. Unlike the UID variant, it
 * names no operations to add or remove after success or failure.
 */
package com.evritro.wallet.sdk.requestcontracts.usage;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.HashSet;
import java.util.Set;

public class MWAPIRequestP2PComissionContract implements MWAPIOperationContract {


    public static final String ACTION = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION";

    public static final String EXTRA_PAN            = "pan";
    public static final String EXTRA_EXP_MONTH      = "expiryMonth";
    public static final String EXTRA_EXP_YEAR       = "expiryYear";
    public static final String EXTRA_AMOUNT         = "amount";
    public static final String EXTRA_CURRENCY       = "currency";
    public static final String EXTRA_CVV            = "cvv";

    @Override
    public Set<String> getExpectedExtras() {
        // A fresh set on each call, and HashSet keeps no order, so the order of the add calls does
        // not matter.
        final Set<String> extraTypes = new HashSet<>();
        extraTypes.add(EXTRA_AMOUNT);
        extraTypes.add(EXTRA_CURRENCY);
        extraTypes.add(EXTRA_CVV);
        extraTypes.add(EXTRA_PAN);
        extraTypes.add(EXTRA_EXP_MONTH);
        extraTypes.add(EXTRA_EXP_YEAR);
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
}
