/*
 * Builds, parses and serialises command APDUs: four header bytes CLA, INS, P1 and P2, then a
 * length field and the data held by the APDU base class. parse reads a byte array into a CAPDU
 * through makeInstance, and toArray writes it back with the same length scheme. For data up to
 * 65535 bytes, toArray output parses back to the same header and data.
 */
package ru.telvilor.innovation.tsm.smartcard.utils.apdu;

public final class CAPDU extends APDU {
    static final byte OFFSET_CLA = 0x0;
    static final byte OFFSET_INS = 0x1;
    static final byte OFFSET_P1 = 0x2;
    static final byte OFFSET_P2 = 0x3;
    static final byte OFFSET_LC = 0x4;
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;

    public static CAPDU makeInstance(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        return new CAPDU(cla, ins, p1, p2, data);
    }

    public static CAPDU parse(byte[] capdu) {
        byte cla = capdu[0];
        byte ins = capdu[1];
        byte p1 = capdu[2];
        byte p2 = capdu[3];
        int offset = 4;

        // Lc is either one byte, or a zero byte followed by a two-byte extended length
        byte[] lc ;
        if (capdu[OFFSET_LC] == 0) {
            // A zero fifth byte on a five-byte array means no data; a longer array holds an
            // extended length.
            if (capdu.length > 5) {
                lc = new byte[3];
                lc[1] = capdu[++offset];
                lc[2] = capdu[++offset];
                offset++;
            } else {
                lc = new byte[0];
            }
        } else {
            lc = new byte[1];
            lc[0] = capdu[offset++];
        }
        // Example: 00 A4 04 00 02 3F 00 gives Lc {02}, so two data bytes 3F 00 are copied from
        // offset 5; bytes after the data are ignored.
        int dataLength = calculateDataLength(lc);
        byte[] data = new byte[dataLength];
        System.arraycopy(capdu, offset, data, 0, data.length);
        return makeInstance(cla, ins, p1, p2, data);
    }

    /**
     * Encodes the length field for toArray: 300 data bytes give {00, 01, 2C}, 10 give {0A}, and
     * none give an empty field.
     */
    private static byte[] calculateDataLengthAsArray(byte[] data) {
        byte[] result;
        if (data.length == 0) {
            result = new byte[0];
        } else if (data.length <= 255) {
            result = new byte[]{(byte) (data.length)};
        } else {
            result = new byte[3];
            result[1] = (byte) (data.length >> 8 & -1);
            result[2] = (byte) (data.length & 255);
        }
        return result;
    }

    /**
     * Reverses the encoding above, masking with 0xff so a byte such as 0xC8 reads as 200, not -56.
     */
    private static int calculateDataLength(byte[] dataLength) {
        int i = 0;
        if (dataLength.length != 0) {
            if (dataLength.length == 1) {
                i = dataLength[0] & 0xff;
            } else {
                int result = (dataLength[1] & 0xff) << 8;
                i = result | (dataLength[2] & 0xff);
            }
        }
        return i;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    private CAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        super(data);
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public byte[] toArray() {
        byte[] lengthBytes = calculateDataLengthAsArray(data);
        // Leaves room for the length field, header, data and one trailing byte left zero; two data
        // bytes give 1 + 4 + 2 + 1 = 8 bytes.
        byte[] result = new byte[lengthBytes.length + 4 + data.length + 1];
        result[OFFSET_CLA] = cla;
        result[OFFSET_INS] = ins;
        result[OFFSET_P1] = p1;
        result[OFFSET_P2] = p2;
        System.arraycopy(lengthBytes, 0, result, 4, lengthBytes.length);
        System.arraycopy(data, 0, result, 4 + lengthBytes.length, data.length);
        return result;
    }
}
