package com.evritro.wallet.sdk.responsecontracts.topup;

/**
 * Keys of the transport ticket sector key response. IDTT and the showcase offer descriptor
 * identify the ticket in later update requests. EXTRA_KEYS holds the initial disk key, then the
 * updated one.
 */
public class MWAPITransportTicketSectorKeyResponceContract {

    /**
     * IDTT (String). Use this key to send update transport ticket request. Usually
     * you need to save it.
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_IDTT = "idtt";
    /**
     * Array of strings (String[]). The first string - initial disk key, the second
     * - updated disk key.
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_KEYS = "mifareKeys";
    /**
     * Showcase offer descriptor (String). Use this key in updates controller to
     * differ this update to others.
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_SHOWCASE_OFFER_DESCRIPTOR = "showcaseOfferDescriptor";
}
