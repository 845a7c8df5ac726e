package ru.telvilor.innovation.tsm.smartcard.utils;

public final class ByteUtils {

    private ByteUtils() {
        throw new AssertionError();
    }

    /**
     * Bits are numbered as in EMV, b1 = 01 up to b8 = 80; e.g. (P1, 5) tests 10.
     */
    public static boolean checkBitsAll(byte value, int bit) {
        int mask = 1 << (bit - 1);
        return (value & mask) == mask;
    }
}
