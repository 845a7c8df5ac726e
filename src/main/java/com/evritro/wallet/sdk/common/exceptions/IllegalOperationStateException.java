/*
 * Checked wallet SDK exception for an illegal state found during an operation. It extends
 * BaseWalletException and forwards the message and cause unchanged, so callers may catch either
 * type.
 */
package com.evritro.wallet.sdk.common.exceptions;

/**
 * Thrown if illegal state during operation is detected.
 */
public class IllegalOperationStateException extends BaseWalletException {

    public IllegalOperationStateException() {
        super();
    }

    public IllegalOperationStateException(String message) {
        super(message);
    }

    public IllegalOperationStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalOperationStateException(Throwable cause) {
        super(cause);
    }
}
