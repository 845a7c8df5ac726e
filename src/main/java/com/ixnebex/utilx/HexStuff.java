package com.ixnebex.utilx;

/**
 * Hex text for APDUs and logs: upper-case; parsing ignores whitespace.
 */
public class HexStuff {

    protected HexStuff() {
    }

    public static String bytesToHexString(byte[] bytes) {
        return HexString.hexify(bytes);
    }

    /**
     * One space between bytes: "00 A4 04 00".
     */
    public static String bytesToHexStringWithSpaces(byte[] bytes) {
        String hex = HexString.hexify(bytes);
        return hex == null ? null : hex.replaceAll("(..)(?!$)", "$1 ");
    }

    public static byte[] hexStringToByteArray(String hex) {
        return HexString.parseHexStringEx(hex);
    }
}
