/*
 * Holds a left-padding helper, and the private constructor throws so the class is never
 * instantiated.
 */
package ru.telvilor.innovation.tsm.smartcard.utils;

public class StringUtils {

    public static String leftPad(String str, int size, char padChar) {
        int pads;
        if (str == null) {
            str = null;
        } else {
            // A null string returns null and a string already at least size long comes back
            // unchanged; leftPad("7", 3, '0') gives "007".
            pads = size - str.length();
            if (pads > 0) {
                final char[] padding = new char[pads];
                for (int i = 0; i < pads; i++) {
                    padding[i] = padChar;
                }
                str = new String(padding).concat(str);
            }
        }
        return str;
    }

    private StringUtils() {
        throw new AssertionError();
    }
}
