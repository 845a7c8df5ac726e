package ru.evritro.tools.transfer;

/**
 * Transfer data that can't be turned into the payment classes.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
