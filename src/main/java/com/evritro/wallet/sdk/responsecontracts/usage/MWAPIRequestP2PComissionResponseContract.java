package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * Keys of the P2P commission response.
 */
public class MWAPIRequestP2PComissionResponseContract {

    /**
     * Min own amount for p2p affordable operation.
     *
     * @string
     * <br/> <b> public static final String</b> EXTRA_MIN_AMOUNT = "minAmount";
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
     * Currency own amount for p2p affordable operation.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_CURRENCY = "currency";
    /**
     * Calculation key % for p2p affordable operation.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_KEY_FEE = "fee";

    /**
     * You can receive error message from SDK from this key.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
}
