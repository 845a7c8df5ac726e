package com.ixnebex.util;

/**
 * The same hex conversions as com.ixnebex.utilx.HexStuff, under this package's name.
 */
public final class HexStuff extends com.ixnebex.utilx.HexStuff {

    private HexStuff() {
    }
}
