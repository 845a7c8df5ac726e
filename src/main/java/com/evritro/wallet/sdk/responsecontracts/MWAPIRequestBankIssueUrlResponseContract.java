package com.evritro.wallet.sdk.responsecontracts;

/**
 * Keys of the bank issue url response.
 */
public class MWAPIRequestBankIssueUrlResponseContract {

    /**
     * The url parameter to get bank data
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_URL = "url";
}
