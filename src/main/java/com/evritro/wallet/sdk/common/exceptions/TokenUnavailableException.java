/*
 * Checked wallet SDK exception for an unavailable token. Every constructor forwards to
 * BaseWalletException, so a handler for the base type also receives it.
 */
package com.evritro.wallet.sdk.common.exceptions;

/**
 * Thrown if token is unavailable.
 */
public class TokenUnavailableException extends BaseWalletException {

    public TokenUnavailableException() {
        super();
    }

    public TokenUnavailableException(String message) {
        super(message);
    }

    public TokenUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public TokenUnavailableException(Throwable cause) {
        super(cause);
    }
}
