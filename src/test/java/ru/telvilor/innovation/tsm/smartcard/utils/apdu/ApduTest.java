/*
 * Checks that CAPDU and RAPDU turn hex byte strings into their fields and back again, covering
 * short and extended command lengths and the split of a response into data and status word.
 */
package ru.telvilor.innovation.tsm.smartcard.utils.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class ApduTest {

    @Test
    public void parsesAndRebuildsCommands() {
        // SELECT PPSE: header, Lc 0E, "2PAY.SYS.DDF01", Le 00
        String select = "00A404000E325041592E5359532E444446303100";
        CAPDU capdu = CAPDU.parse(HexString.parseHexString(select));
        assertEquals((byte) 0x00, capdu.getCla());
        assertEquals((byte) 0xA4, capdu.getIns());
        assertEquals((byte) 0x04, capdu.getP1());
        assertEquals((byte) 0x00, capdu.getP2());
        assertArrayEquals("2PAY.SYS.DDF01".getBytes(), capdu.getData());
        assertEquals(select, HexString.hexify(capdu.toArray()));

        // READ RECORD carries no data: just the header and Le
        CAPDU readRecord = CAPDU.parse(HexString.parseHexString("00B2011400"));
        assertEquals(0, readRecord.getData().length);
        assertEquals("00B2011400", HexString.hexify(readRecord.toArray()));

        // Two data bytes give Lc 02 and the data 8300, and toArray still adds a trailing 00
        // although no Le was passed.
        assertEquals("80A8000002830000", HexString.hexify(
                CAPDU.makeInstance((byte) 0x80, (byte) 0xA8, (byte) 0, (byte) 0, new byte[]{(byte) 0x83, 0}).toArray()));
    }

    @Test
    public void readsAndWritesExtendedLength() {
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 0x3C);
        byte[] command = CAPDU.makeInstance((byte) 0x80, (byte) 0xE2, (byte) 0, (byte) 0, data).toArray();

        // 300 bytes do not fit a one-byte Lc, so Lc is written as 00 followed by 012C, which is
        // 300.
        assertEquals("80E2000000012C", HexString.hexify(Arrays.copyOf(command, 7)));
        // 4 header bytes, 3 Lc bytes, 300 data bytes and one trailing byte.
        assertEquals(4 + 3 + 300 + 1, command.length);
        assertArrayEquals(data, CAPDU.parse(command).getData());
    }

    @Test
    public void splitsResponsesIntoDataAndStatusWord() {
        // The last two bytes, 9000, become the status word, and the rest is data.
        RAPDU rapdu = RAPDU.parse(HexString.parseHexString("6F0A8407A00000000410109000"));
        assertEquals("6F0A8407A0000000041010", HexString.hexify(rapdu.getData()));
        assertEquals(RAPDU.SW_NO_ERROR, rapdu.getSw());

        assertEquals("6A82", HexString.hexify(RAPDU.makeInstance((short) 0x6A82).toArray()));
        // With only data given, 9000 is appended as the status.
        assertEquals("70009000", HexString.hexify(RAPDU.makeInstance(new byte[]{0x70, 0x00}).toArray()));
        assertEquals((short) 0x6985, RAPDU.parse(new byte[]{0x69, (byte) 0x85}).getSw());
    }
}
