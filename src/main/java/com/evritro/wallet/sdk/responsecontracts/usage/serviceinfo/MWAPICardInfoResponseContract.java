package com.evritro.wallet.sdk.responsecontracts.usage.serviceinfo;

/**
 * Keys of the card info response: PAN (primary account number - card number)
 * and CVV (card code).
 */
public class MWAPICardInfoResponseContract {

    /**
     * The pan parameter
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_PAN = "pan";
    /**
     * The cvv2 parameter
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_CVV2 = "cvv2";
}
