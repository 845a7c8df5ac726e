package com.evritro.wallet.sdk.responsecontracts.topup;

/**
 * Keys of the update transport ticket response. EXTRA_KEYS shares "mifareKeys" with the sector key
 * contract but is typed MifareKey[] here. EXTRA_MIFARE_UID is needed only when the ticket is
 * marked "undefined" because no image key is present.
 */
public class MWAPIUpdateTransportTicketResponceContract {

    /**
     * showcase offer descriptor (String).
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_SHOWCASE_OFFER_DESCRIPTOR = "showcaseOfferDescriptor";
    /**
     * encoded image of ticket. Without this image key will be marked "undefined"
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_TICKET_IMAGE = "ticketImage";
    /**
     * not encoded image of ticket. Without this image key will be marked "undefined"
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_TICKET_IMAGE_PLAIN = "ticketImagePlain";
    /**
     *  array of strings (MifareKey[]). The first string - initial disk key, the second
     * - updated disk key.
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_KEYS = "mifareKeys";
    /**
     * disk mifare_uid (String). Required only when ticket should be marked "undefined".
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_MIFARE_UID = "mifare_uid";
}
