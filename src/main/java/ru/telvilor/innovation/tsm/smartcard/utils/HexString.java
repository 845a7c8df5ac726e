package ru.telvilor.innovation.tsm.smartcard.utils;

/**
 * Hex text for bytes: upper-case, two digits a byte, no separators. Null stays null both ways.
 */
public class HexString {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    protected HexString() {
    }

    public static String hexify(byte value) {
        return hexify(new byte[]{value});
    }

    public static String hexify(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * The value's big-endian bytes without leading zero bytes: 20 gives "14", 300 gives "012C".
     */
    public static String hexify(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Takes an even number of hex digits in either case, e.g. "00a4"; anything else throws
     * IllegalArgumentException.
     */
    public static byte[] parseHexString(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            result[i] = (byte) (high << 4 | low);
        }
        return result;
    }

    /**
     * As parseHexString, after dropping whitespace, so "00 A4 04 00\n" is read too.
     */
    public static byte[] parseHexStringEx(String hex) {
        return hex == null ? null : parseHexString(hex.replaceAll("\\s", ""));
    }
}
