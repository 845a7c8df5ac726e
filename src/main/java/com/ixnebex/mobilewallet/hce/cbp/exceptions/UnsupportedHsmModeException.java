/*
 * Checked exception thrown when a session's HSM mode matches no supported implementation.
 */
package com.ixnebex.mobilewallet.hce.cbp.exceptions;

/**
 * Unsupported cbp implementation exception
 */
public class UnsupportedHsmModeException extends Exception {

    public UnsupportedHsmModeException(String detailedMessage) {
        super(detailedMessage);
    }

}
