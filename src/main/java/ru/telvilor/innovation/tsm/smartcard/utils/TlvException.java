package ru.telvilor.innovation.tsm.smartcard.utils;

/**
 * TLV data that can't be read or built.
 */
public class TlvException extends Exception {

    public TlvException(String message) {
        super(message);
    }
}
