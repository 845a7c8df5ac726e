package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * Keys of the P2P save details response.
 */
public class MWAPIP2PSaveDetailsResponseContract {

    /**
     * Card details UID.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_CARD_DETAILS_UID = "cardDetailsUID";
}
