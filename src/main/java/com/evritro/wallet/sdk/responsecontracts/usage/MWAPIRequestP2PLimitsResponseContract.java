package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * Keys of the P2P limits response. The min, max and error message key strings match those of the
 * P2P commission contract.
 */
public class MWAPIRequestP2PLimitsResponseContract {

    /**
     * Min own amount for p2p affordable operation.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_MIN_AMOUNT = "minAmount";
    /**
     * Max own amount for p2p affordable operation.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_MAX_AMOUNT = "maxAmount";

    /**
     * You can receive error message from SDK from this key.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
}
