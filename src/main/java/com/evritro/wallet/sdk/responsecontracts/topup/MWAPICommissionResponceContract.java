package com.evritro.wallet.sdk.responsecontracts.topup;

/**
 * Keys of the commission response. The money source reference reuses the "serviceReference" key
 * found in other contracts.
 */
public class MWAPICommissionResponceContract {

    /**
     * money source service reference(String)
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_MONEY_SOURCE_SERVICE_REFERENCE = "serviceReference";
    /**
     * total amount with commission (double)
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_AMOUNT_WITH_COMMISSION = "priceAmountWithComission";
}
