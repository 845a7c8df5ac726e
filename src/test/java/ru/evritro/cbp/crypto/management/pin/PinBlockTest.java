/*
 * Checks the ISO 9564 PIN block wrappers built by PinWrapperFactory. Formats 0 and 3 XOR a PIN
 * field with a PAN field taken from setPan, and format 1 keeps the PIN in clear after a format
 * nibble and a length nibble. Each test wraps a PIN, checks the block against fixed hex or a
 * pattern, and unwraps it back. The last test checks that format 1 refuses a block that is not
 * format 1 or whose length nibble says 3.
 */
package ru.evritro.cbp.crypto.management.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixnebex.mobilewallet.connectivity.cbp.util.BCCrypto;

import ru.evritro.cbp.crypto.CryptoException;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class PinBlockTest {

    /**
     * A 17-digit PAN: dropping the last digit and keeping the 12 before it gives 987654321098, the
     * PAN field that the format 3 test rebuilds by hand.
     */
    private static final String PAN = "43219876543210987";

    @Test
    public void format0XorsPinFieldWithPanField() throws CryptoException {
        ISO9564Format0 format0 = PinWrapperFactory.createISO9564Format0();
        format0.setPan(PAN);

        // 041234FFFFFFFFFF xor 0000987654321098 (12 PAN digits before the check digit)
        byte[] block = format0.wrap("1234");
        assertEquals("0412AC89ABCDEF67", HexString.hexify(block));
        assertEquals("1234", format0.unwrap(block));
        // ten digits: the length nibble is A
        assertEquals("1234567890", format0.unwrap(format0.wrap("1234567890")));
    }

    @Test
    public void format1KeepsPinInClearWithDigitFill() {
        ISO9564Format1 format1 = PinWrapperFactory.createISO9564Format1();

        // In the hex 1412345678901234, nibble 1 is the format and nibble 4 the PIN length, so
        // unwrap keeps only 1234 and ignores the digits after it.
        assertEquals("1234", format1.unwrap(HexString.parseHexString("1412345678901234")));
        String block = HexString.hexify(format1.wrap("98765"));
        // The pattern allows any decimal filler, so the test does not fix the filler's value; 2
        // header nibbles, 5 PIN digits and 9 filler digits make the 16 nibbles.
        assertTrue(block, block.matches("1598765[0-9]{9}"));
        assertEquals("98765", format1.unwrap(HexString.parseHexString(block)));
        String ten = HexString.hexify(format1.wrap("1234567890"));
        // A ten-digit PIN puts A in the length nibble.
        assertTrue(ten, ten.startsWith("1A1234567890"));
        assertEquals("1234567890", format1.unwrap(HexString.parseHexString(ten)));
    }

    @Test
    public void format3FillsWithNibblesAToF() throws CryptoException {
        ISO9564Format3 format3 = PinWrapperFactory.createISO9564Format3(new BCCrypto());
        format3.setPan(PAN);

        byte[] block = format3.wrap("1234");
        // XOR with the same PAN field undoes the wrap, leaving the clear PIN field in pinField.
        byte[] pinField = HexString.parseHexString("0000987654321098");
        for (int i = 0; i < block.length; i++) {
            pinField[i] ^= block[i];
        }
        String clear = HexString.hexify(pinField);
        // 3 is the format nibble and 4 the length; 2 + 4 + 10 filler nibbles in A..F make 16.
        assertTrue(clear, clear.matches("341234[A-F]{10}"));
        assertEquals("1234", format3.unwrap(block));
    }

    @Test
    public void rejectsOtherFormatOrShortPin() {
        ISO9564Format1 format1 = PinWrapperFactory.createISO9564Format1();
        // The first block starts with format nibble 0, and the second is format 1 with a length
        // nibble of 3. Both must throw, and the message must be the block's own hex.
        for (String block : new String[]{"041234FFFFFFFFFF", "1312345678901234"}) {
            try {
                format1.unwrap(HexString.parseHexString(block));
                throw new AssertionError(block + " accepted");
            } catch (IllegalArgumentException expected) {
                assertEquals(block, expected.getMessage());
            }
        }
    }
}
