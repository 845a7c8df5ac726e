package com.ixnebex.mobilewallet.service.exceptions;

/**
 * This class is an exception that is thrown when an error occurs related to secure element
 */
public class SecureElementErrorException extends Exception {
    /**
     * The message is passed unchanged to Exception as the detail message.
     */
    public SecureElementErrorException(String detailMessage) {
        super(detailMessage);
    }
}
