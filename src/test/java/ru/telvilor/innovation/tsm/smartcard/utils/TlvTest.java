/*
 * Checks TlvObject and TlvTag on EMV and BER data: parsing a nested template and encoding it back
 * to the same hex, reading the class, form and number of short and long tags, the one-, two- and
 * three-byte length forms, and the rejection of values shorter than their declared length.
 */
package ru.telvilor.innovation.tsm.smartcard.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import ru.telvilor.innovation.tsm.smartcard.utils.TlvTag.TagFormat;

public class TlvTest {

    // GENERATE AC answer: 77 { 9F27 CID, 9F36 ATC, 9F26 cryptogram, 9F10 issuer application data }
    private static final String AC_RESPONSE =
            "771E9F2701809F360200019F260811223344556677889F10070601120300000F";

    @Test
    public void parsesNestedTemplateAndEncodesItBack() throws TlvException {
        // The length 0x1E = 30 is the sum of the children's sizes: 4 for 9F27, 5 for 9F36, 11 for
        // 9F26 and 10 for 9F10.
        List<TlvObject> parsed = TlvObject.parse(TagFormat.EMV, AC_RESPONSE);

        assertEquals(1, parsed.size());
        TlvObject template = parsed.get(0);
        // In tag 0x77 bit 0x20 is set, which marks the tag as constructed, so its value is parsed
        // as child objects.
        assertFalse(template.getTag().isPrimitive());
        assertEquals(4, template.getChildren().size());
        // getAllChildren keeps the order the children appear in the data, so 9F36 comes second.
        assertEquals("9F36", template.getAllChildren().toArray(new TlvObject[0])[1].getTag().toHexString());
        assertArrayEquals(new byte[]{0x00, 0x01},
                template.lookupTlvObject(TlvTag.parse(TagFormat.EMV, "9F36")).getValue());
        assertEquals("1122334455667788",
                template.lookupTlvObject(TlvTag.parse(TagFormat.EMV, "9F26")).getValueAsHexString());
        // Re-encoding the parsed template must rebuild the original string exactly.
        assertEquals(AC_RESPONSE, template.toHexString());
    }

    @Test
    public void readsShortAndLongTagForms() {
        // In 0x9F the low five bits are all ones, so a second tag byte follows. The top bits 10
        // mark the context-specific class, and bit 0x20 is clear, so the tag is primitive. The
        // number 0x27 comes from the second byte.
        TlvTag emv = TlvTag.parse(TagFormat.EMV, "9F27");
        assertTrue(emv.isPrimitive());
        assertTrue(emv.isLongForm());
        assertEquals(0x27, emv.getTag());
        assertEquals(TlvTag.TYPE_CONTEXT_SPECIFIC, emv.getType());

        TlvTag template = TlvTag.parse(TagFormat.EMV, "77");
        assertFalse(template.isPrimitive());
        assertEquals(TlvTag.TYPE_APPLICATION, template.getType());
        assertEquals("77", template.toHexString());

        // BER: seven bits of the tag number per subsequent octet, the last one without bit 8
        TlvTag ber = TlvTag.parse(TagFormat.BER, "1F8100");
        // 0x81 has bit 8 set and adds 1 with more to follow; 0x00 ends the tag. So the number is
        // 1·128 + 0 = 128.
        assertEquals(128, ber.getTag());
        assertEquals("1F8100", ber.toHexString());
    }

    @Test
    public void encodesShortAndLongLengths() throws TlvException {
        // Lengths up to 127 take one byte. Longer lengths take 0x81 or 0x82 followed by the
        // length: 200 = 0xC8 and 300 = 0x012C.
        assertEquals("7F", HexString.hexify(TlvObject.calculateLength(new byte[127])));
        assertEquals("81C8", HexString.hexify(TlvObject.calculateLength(new byte[200])));
        assertEquals("82012C", HexString.hexify(TlvObject.calculateLength(new byte[300])));

        byte[] value = new byte[300];
        value[299] = 0x5A;
        byte[] encoded = new TlvObject(TlvTag.parse(TagFormat.EMV, "DF4B"), value).toArray();
        // The first ten hex characters hold the two-byte tag DF4B and the three-byte long-form
        // length for 300.
        assertEquals("DF4B82012C", HexString.hexify(encoded).substring(0, 10));
        TlvObject decoded = TlvObject.parse(TagFormat.EMV, encoded).get(0);
        // A non-zero last byte (0x5A at index 299) shows that the full 300 bytes were read back.
        assertArrayEquals(value, decoded.getValue());
    }

    @Test(expected = TlvException.class)
    public void rejectsValueShorterThanItsLength() throws TlvException {
        // The length 08 promises eight value bytes, but only two follow, so parsing throws
        // TlvException.
        TlvObject.parse(TagFormat.EMV, "5A081122");
    }
}
