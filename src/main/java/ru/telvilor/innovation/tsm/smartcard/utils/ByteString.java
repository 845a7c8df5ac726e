package ru.telvilor.innovation.tsm.smartcard.utils;

/**
 * An immutable run of bytes.
 */
public final class ByteString {

    private final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
