package com.ixnebex.mobilewallet.service.exceptions;

/**
 * This class is an exception that is thrown when a requested service is not supported.
 */
public class ServiceNotSupportedException extends Exception {
    /**
     * The message is passed unchanged to Exception as the detail message.
     */
    public ServiceNotSupportedException(String detailMessage) {
        super(detailMessage);
    }
}
