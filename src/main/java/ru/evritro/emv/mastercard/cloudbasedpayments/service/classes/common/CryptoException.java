package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

/**
 * A checked exception, so callers must catch or declare it.
 */
public class CryptoException extends Exception {

    /**
     * constructor for this class
     */
    public CryptoException() {
    }

    /**
     * constructor for this class
     */
    public CryptoException(String detailMessage) {
        super(detailMessage);
    }
}
