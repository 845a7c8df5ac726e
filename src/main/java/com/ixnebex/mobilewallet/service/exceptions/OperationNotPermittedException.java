/*
 * Checked exception carrying a message for an operation that is refused.
 */
package com.ixnebex.mobilewallet.service.exceptions;

public class OperationNotPermittedException extends Exception {
    public OperationNotPermittedException(String detailMessage) {
        super(detailMessage);
    }
}
