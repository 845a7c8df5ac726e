/*
 * Checked base exception of the wallet SDK. Its four constructors pass the message and cause
 * straight to Exception, so catching it also catches every subclass.
 */
package com.evritro.wallet.sdk.common.exceptions;

/**
 * Root of the wallet SDK exceptions.
 */
public class BaseWalletException extends Exception {

    public BaseWalletException() {
        super();
    }

    public BaseWalletException(String message) {
        super(message);
    }

    public BaseWalletException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseWalletException(Throwable cause) {
        super(cause);
    }
}
