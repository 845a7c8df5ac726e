/*
 * Builds, parses and serialises response APDUs: data bytes followed by a two-byte status word.
 * parse treats the last two bytes as the status word and everything before them as data, so 6F 00
 * 90 00 gives data {6F, 00}. Input shorter than two bytes throws NegativeArraySizeException.
 * makeInstance without a status word uses SW_NO_ERROR, and without data it uses an empty array.
 */
package ru.telvilor.innovation.tsm.smartcard.utils.apdu;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;

public final class RAPDU extends APDU {

    /**
     * The cast is needed because 0x9000 exceeds the short range, so the stored value is negative.
     */
    public static final short SW_NO_ERROR = (short) 0x9000;
    private short sw;

    private static final int SIZE_SW = 2;

    public static RAPDU makeInstance(short sw) {
        return makeInstance(new byte[0], sw);
    }

    public static RAPDU makeInstance(byte[] data) {
        return new RAPDU(data, SW_NO_ERROR);
    }

    public static RAPDU makeInstance(byte[] data, short sw) {
        return new RAPDU(data, sw);
    }

    public static RAPDU parse(byte[] rapdu) {
        byte[] data = new byte[rapdu.length - SIZE_SW];
        System.arraycopy(rapdu, 0, data, 0, data.length);
        byte[] swArray = new byte[SIZE_SW];
        System.arraycopy(rapdu, data.length, swArray, 0, swArray.length);
        short sw = ByteArrayUtils.toShort(swArray[0], swArray[1]);
        return makeInstance(data, sw);
    }

    private RAPDU(byte[] data, short sw) {
        super(data);
        this.sw = sw;
    }

    @Override
    public byte[] toArray() {
        byte[] swArray = ByteArrayUtils.toByteArray(this.sw);
        byte[] result = new byte[data.length + swArray.length];
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(swArray, 0, result, data.length, swArray.length);
        return result;
    }

    public short getSw() {
        return sw;
    }
}
