/*
 * Tests the conversion of hex transfer objects into payment objects. A digitized-card SUK goes
 * between its byte form, its content wrapper and the extracted transaction credentials. A
 * contactless profile goes through a Gson JSON round trip before it becomes
 * ContactlessPaymentData. RSA key parts in transfer order must work as a CRT key. Record numbers
 * must fit a signed byte.
 */
package ru.evritro.tools.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.junit.Test;

import com.google.gson.Gson;
import com.ixnebex.mobilewallet.hce.cbp.CryptoImpl;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.ContactlessPaymentData;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class TransferHexTest {

    /**
     * Parses hex strings so the test data can be written as short hex literals.
     */
    private static byte[] bytes(String hex) {
        return HexString.parseHexString(hex);
    }

    @Test
    public void sukSurvivesHexAndByteForms() throws TransferException {
        // Every byte holds its own index (suk[i] == i), so each extracted field shows which
        // offsets it was taken from.
        byte[] suk = new byte[TransferDigitizedCardSUK.DC_SUK_LENGTH];
        for (int i = 0; i < suk.length; i++) {
            suk[i] = (byte) i;
        }
        suk[0] = 0x30; // SUKInfo: version 1, contactless keys present

        TransferDigitizedCardSukContentHex content = TransferDigitizedCardSukContentHex.valueOf(suk);
        assertArrayEquals(suk, content.getBytes());
        // With suk[i] == i, offsets 82 and 83 hold 0x52 and 0x53, so "5253" shows that the ATC is
        // read from bytes 82 and 83.
        assertEquals("5253", content.getATC());
        // Wrapping the content in a TransferDcSuk must keep all 116 bytes unchanged.
        TransferDcSuk dcSuk = new TransferDcSukHex("0A0B", content).createInstanceTransferDcSuk();
        assertArrayEquals(suk, dcSuk.getDcSukContent().getBytes());

        // layout: SUKInfo, RFU, SUK_CL_UMD, SK_CL_MD, SUK_RP_UMD, SK_RP_MD, IDN, ATC, hash
        TransactionCredentials credentials = content.extractTransactionCredentials();
        // The offsets follow the layout: the two one-byte fields at 0 and 1, then 16-byte keys
        // from 2 to 34, the two remote-payment keys from 34 to 66 (not checked), IDN from 66 to
        // 82, ATC from 82 to 84 and the hash filling the rest up to 116.
        assertArrayEquals(Arrays.copyOfRange(suk, 2, 18), credentials.getUMD_SessionKey());
        assertArrayEquals(Arrays.copyOfRange(suk, 18, 34), credentials.getMD_SessionKey());
        assertArrayEquals(Arrays.copyOfRange(suk, 66, 82), credentials.getIDN());
        assertArrayEquals(Arrays.copyOfRange(suk, 82, 84), credentials.getATC());

        try {
            // One byte short is rejected, and the message gives both the actual length and the
            // required one.
            TransferDigitizedCardSukContentHex.valueOf(Arrays.copyOf(suk, 115));
            fail("115 bytes accepted");
        } catch (TransferException expected) {
            assertEquals("Wrong bytes length: 115, must be: 116", expected.getMessage());
        }
    }

    @Test
    public void profileSurvivesJsonHexRoundTrip() throws TransferException {
        TransferRecordHex record = new TransferRecordHex((byte) 1, (byte) 0x14, bytes("70085A06541333008901"));
        TransferContactlessPaymentDataHex hex = new TransferContactlessPaymentDataHex(
                bytes("A0000000041010"), bytes("6F23840E325041592E5359532E4444463031"), bytes("6F1A8407A0000000041010"),
                bytes("770A82021980940408010100"), bytes("2D"), bytes("000000"), bytes("FFFFFFFFFFFF"),
                bytes("0011A0000000000000000000000000000000"), bytes("01"), bytes("02"), bytes("03"), bytes("05"), bytes("07"),
                bytes("1234"), bytes("0000"),
                new TransferAlternateContactlessPaymentDataHex(bytes("A0000000043060"), null, null, null, null),
                new TransferRecordHex[]{record});

        // Serializing and then parsing back into the hex class proves that its fields survive JSON
        // before createInstanceContactlessPaymentData converts them.
        Gson gson = new Gson();
        ContactlessPaymentData data = gson.fromJson(gson.toJson(hex), TransferContactlessPaymentDataHex.class)
                .createInstanceContactlessPaymentData();

        assertEquals("A0000000041010", HexString.hexify(data.getAID()));
        assertEquals("6F23840E325041592E5359532E4444463031", HexString.hexify(data.getPPSE_FCI()));
        assertEquals("770A82021980940408010100", HexString.hexify(data.getGPO_Response()));
        assertEquals("0011A0000000000000000000000000000000", HexString.hexify(data.getIssuerApplicationData()));
        assertEquals("1234", HexString.hexify(data.getPIN_IV_CVC3_Track2()));
        assertEquals("A0000000043060", HexString.hexify(data.getAlternate().getAID()));
        // The alternate profile was built with only an AID, and its null fields stay null through
        // JSON and conversion.
        assertNull(data.getAlternate().getGPO_Response());
        assertEquals("70085A06541333008901", HexString.hexify(data.getRecordValue((byte) 1, (byte) 0x14)));
        // Records are keyed by record number together with SFI, so record 2 in the same SFI gives
        // null.
        assertNull(data.getRecordValue((byte) 2, (byte) 0x14));
    }

    @Test
    public void keyPartsReachTheCrtSignerInOrder() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();

        // the transfer order is a (CRT coefficient), dq, dp, q, p
        ContactlessPaymentData data = new TransferContactlessPaymentDataHex(
                null, null, null, null, null, null, null, null,
                key.getCrtCoefficient().toByteArray(), key.getPrimeExponentQ().toByteArray(),
                key.getPrimeExponentP().toByteArray(), key.getPrimeQ().toByteArray(), key.getPrimeP().toByteArray(),
                null, null, new TransferAlternateContactlessPaymentDataHex(), new TransferRecordHex[0])
                .createInstanceContactlessPaymentData();
        // Signing goes through CrtSigner, which takes the parts in CryptoImpl's order, so any
        // mix-up of the transfer order during conversion shows up as a wrong signature.
        data.getICC_Key().setCrypto(new CrtSigner());

        assertEquals(64, data.getICC_Key().getLength());
        byte[] block = new byte[64];
        // A first byte of 0x6A keeps the block below 2^511. That is below any 512-bit modulus, so
        // the block is a valid RSA input.
        block[0] = 0x6A;
        block[63] = (byte) 0xBC;
        byte[] signature = data.getICC_Key().sign(block);
        // Raising the signature to the public exponent modulo n gives back the block only if p, q,
        // dp, dq and qInv each played their correct role.
        BigInteger recovered = new BigInteger(1, signature).modPow(key.getPublicExponent(), key.getModulus());
        assertEquals(new BigInteger(1, block), recovered);
    }

    /** RSA-CRT with the parts in CryptoImpl's order: p, q, dp, dq, qInv. */
    private static final class CrtSigner extends CryptoImpl {
        /**
         * Garner's recombination: m1 = c^dp mod p, m2 = c^dq mod q, h = qInv·(m1 − m2) mod p,
         * result = m2 + h·q.
         */
        @Override
        public byte[] encryptRSA(byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv, byte[] data) {
            BigInteger primeP = new BigInteger(1, p);
            BigInteger primeQ = new BigInteger(1, q);
            BigInteger c = new BigInteger(1, data);
            BigInteger m1 = c.modPow(new BigInteger(1, dp), primeP);
            BigInteger m2 = c.modPow(new BigInteger(1, dq), primeQ);
            // BigInteger.mod never returns a negative value, so h stays in range even when m1 <
            // m2.
            BigInteger h = new BigInteger(1, qInv).multiply(m1.subtract(m2)).mod(primeP);
            return m2.add(h.multiply(primeQ)).toByteArray();
        }
    }

    @Test
    public void recordNumbersMustFitASignedByte() {
        try {
            // SFI "80" parses to 128, which is above Byte.MAX_VALUE (127). The
            // NumberFormatException this causes comes back wrapped in a TransferException.
            new TransferRecordHex("01", "80", "7000").createInstanceRecord();
            fail("SFI 80 accepted");
        } catch (TransferException expected) {
            assertTrue(expected.getCause() instanceof NumberFormatException);
        }
    }
}
