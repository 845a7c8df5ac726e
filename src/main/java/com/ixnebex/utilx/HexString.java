package com.ixnebex.utilx;

/**
 * The same hex conversions as the smart-card utilities, under this package's name.
 */
public final class HexString extends ru.telvilor.innovation.tsm.smartcard.utils.HexString {

    private HexString() {
    }
}
