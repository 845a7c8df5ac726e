/*
 * Checked exception carrying a message for an error of unclassified cause.
 */
package com.ixnebex.mobilewallet.service.exceptions;

public class UnknownErrorException extends Exception {
    public UnknownErrorException(String detailMessage) {
        super(detailMessage);
    }
}
