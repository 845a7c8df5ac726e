package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * Keys of the P2P transfer response.
 */
public class MWAPIRequestP2PTransferResponseContract {


    /**
     * Url to ACS server (String) PX server for P2P / Money Out transfers.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_URL = "url";
    /**
     * pareq parameter to send post request to ACS server (String)
     * PX server for P2P / Money Out transfers.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_PAREQ = "pareq";
    /**
     * md for pre-otp (String) PX server for P2P / Money Out transfers.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_MD = "md";
    /**
     * pay transaction id (String).
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_TRANSFER_ID = "transferId";

    /**
     * You can receive error message from SDK from this key.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
}
