package com.evritro.wallet.sdk.responsecontracts.topup;

/**
 * Keys of the available ticket updates response. The showcase offer descriptor key string matches
 * the one in the sector key contract.
 */
public class MWAPITransportTicketUpdatesResponceContract {

    /**
     * showcase offer descriptor (String). Use this key to send update disk request. 
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_SHOWCASE_OFFER_DESCRIPTOR = "showcaseOfferDescriptor";
    /**
     * list of available ticket updates (String[]). First string in the list is IDTT.
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_TICKETS_INFO = "availableUpdates";
}
