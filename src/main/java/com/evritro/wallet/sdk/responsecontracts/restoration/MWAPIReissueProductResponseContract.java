package com.evritro.wallet.sdk.responsecontracts.restoration;

/**
 * Keys of the reissue product response.
 */
public class MWAPIReissueProductResponseContract {


    /**
     * Old service reference (String).
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_OLD_SERVICE_REFERENCE = "extra_old_service_reference";
    
    /**
     * Product service reference (String).
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_SERVICE_REFERENCE = "serviceReference";
}
