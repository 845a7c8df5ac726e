package com.evritro.wallet.sdk.common.exceptions;

/**
 * Thrown if required operation is not available in current wallet implementation.
 */
public class OperationUnavailableException extends BaseWalletException {

    /**
     * Extends BaseWalletException; catch this before the base type, or Java rejects the
     * unreachable catch.
     */
    public OperationUnavailableException() {
        super();
    }

    public OperationUnavailableException(String message) {
        super(message);
    }

    public OperationUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationUnavailableException(Throwable cause) {
        super(cause);
    }
}
