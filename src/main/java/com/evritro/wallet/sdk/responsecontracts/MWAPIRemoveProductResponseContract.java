package com.evritro.wallet.sdk.responsecontracts;

/**
 * Key of the remove product response, holding the service reference string.
 */
public class MWAPIRemoveProductResponseContract {
        /**
         * service reference(String)
         * @string
         * <br/> <b> public static final String</b>
         */
        public static final String EXTRA_SERVICE_REFERENCE = "serviceReference";
}
