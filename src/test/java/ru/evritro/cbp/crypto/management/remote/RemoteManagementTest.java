/*
 * Checks the remote management crypto against values that the test computes on its own.
 * MessageWrapper is AES-CTR started from the SV, followed by an 8-byte AES CBC-MAC. For
 * RNSMsgWrapper the message is the id, then AES-ECB of the info and session id, then the MAC. The
 * tests also cover session key and authentication code derivation and the parsing and stepping of
 * StartingVariable. installProvider runs once before any test, because each test builds BCCrypto.
 */
package ru.evritro.cbp.crypto.management.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnebex.mobilewallet.connectivity.cbp.util.BCCrypto;

import ru.evritro.cbp.crypto.BytesHolder;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.cbp.crypto.CryptoException;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

/**
 * Expected values are computed here with the JDK's ciphers and bouncycastle's lightweight MACs.
 */
public class RemoteManagementTest {

    /**
     * Two different AES-128 keys: KEY_CONF serves encryption and key derivation, and KEY_MAC
     * serves the MACs and also supplies the session id bytes in the derivation test.
     */
    private static final byte[] KEY_CONF = HexString.parseHexString("000102030405060708090A0B0C0D0E0F");
    private static final byte[] KEY_MAC = HexString.parseHexString("F0E0D0C0B0A090807060504030201000");

    @BeforeClass
    public static void installProvider() {
        // Android ships the "BC" provider that BCCrypto asks for; a plain JVM doesn't
        Security.addProvider(new BouncyCastleProvider());
    }

    /** The first 8 bytes of the AES CBC-MAC (zero IV) over data padded by ISO 9797-1 method 2. */
    private static byte[] mac8(byte[] key, byte[] data) {
        // A MAC size of 64 bits makes doFinal write 8 bytes. The padding appends 0x80 and then
        // zeros, so 25 bytes are MACed as 32 and 32 bytes as 48.
        CBCBlockCipherMac mac = new CBCBlockCipherMac(new AESEngine(), 64, new ISO7816d4Padding());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] result = new byte[8];
        mac.doFinal(result, 0);
        return result;
    }

    /**
     * Each part grows the result by copyOf and is then copied to the old end, so passing no parts
     * returns an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] result = new byte[0];
        for (byte[] part : parts) {
            int offset = result.length;
            result = Arrays.copyOf(result, offset + part.length);
            System.arraycopy(part, 0, result, offset, part.length);
        }
        return result;
    }

    @Test
    public void messageWrapperEncryptsWithAesCtrThenMacs() throws Exception {
        // The SV doubles as the CTR initial counter block. Its first byte 01 is the mode that the
        // StartingVariable test reads as C2M.
        byte[] sv = HexString.parseHexString("01000005000000000000000000000000");
        MessageWrapper wrapper = MessageWrapper.createInstance(new BCCrypto(), new BytesKey(KEY_CONF), new BytesKey(KEY_MAC));
        wrapper.setSv(StartingVariable.valueOf(sv));

        // one length inside a block, one on a block boundary (the MAC padding then adds a block)
        for (byte[] plain : new byte[][]{"{\"serviceRequestId\":\"42\"}".getBytes(), new byte[32]}) {
            // A new Cipher for each input, so both expected cipher texts start from the same SV
            // that was set once on the wrapper.
            Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding", "SunJCE");
            ctr.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY_CONF, "AES"), new IvParameterSpec(sv));
            byte[] cipherText = ctr.doFinal(plain);

            byte[] wrapped = wrapper.wrap(plain);
            // Wrapped means cipher text and then the 8-byte MAC: the 25-byte JSON gives 33 bytes
            // and the 32 zero bytes give 40.
            assertArrayEquals(concat(cipherText, mac8(KEY_MAC, cipherText)), wrapped);
            assertArrayEquals(plain, wrapper.unwrap(wrapped));

            // Flipping the low bit of the last MAC byte must make unwrap throw rather than return
            // data.
            wrapped[wrapped.length - 1] ^= 1;
            try {
                wrapper.unwrap(wrapped);
                fail("a changed MAC was accepted");
            } catch (CryptoException expected) {
                assertEquals("Wrong MAC", expected.getMessage());
            }
        }
    }

    @Test
    public void rnsMessageCarriesIdThenAesEcbSessionThenMac() throws Exception {
        // 14-byte message id, sent in clear at the front of the message.
        byte[] messageId = HexString.parseHexString("0102030405060708090A" + "5F5E1000");
        byte[] sessionId = new byte[SessionId.SESSION_ID_SIZE];
        // Session id bytes 0x80, 0x81 and onward are all distinct, so bytes that are misplaced or
        // swapped would fail the first assert.
        for (int i = 0; i < sessionId.length; i++) {
            sessionId[i] = (byte) (0x80 + i);
        }
        byte[] info = {0x20, 0x00, 0x00};
        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY_CONF, "AES"));
        // NoPadding means the 3 info bytes plus SESSION_ID_SIZE must add up to a whole number of
        // 16-byte blocks.
        byte[] cipherText = ecb.doFinal(concat(info, sessionId));
        byte[] message = concat(messageId, cipherText, mac8(KEY_MAC, cipherText));

        RNSMsgWrapper wrapper = RNSMsgWrapper.createInstance(new BCCrypto(), new BytesKey(KEY_CONF), new BytesKey(KEY_MAC));
        RNSMsg rnsMsg = wrapper.unwrap(message);

        assertArrayEquals(sessionId, rnsMsg.getSessionId().getBytes());
        assertArrayEquals(info, rnsMsg.getRemoteManagementInfo().getBytes());
        assertArrayEquals(messageId, rnsMsg.getRnsMsgID().getBytes());
        // Wrapping the parsed message must give back the same bytes, so id, cipher text and MAC
        // are laid out exactly as built above.
        assertArrayEquals(message, wrapper.wrap(rnsMsg));

        // Byte 20 lies past the 14-byte id, inside the cipher text, so the MAC over the cipher
        // text no longer matches.
        message[20] ^= 1;
        try {
            wrapper.unwrap(message);
            fail("a changed cipher text was accepted");
        } catch (CryptoException expected) {
            assertEquals("Wrong MAC", expected.getMessage());
        }
    }

    @Test
    public void derivesSessionKeyAndAuthenticationCode() throws Exception {
        // Derivation data is the info bytes of a default RemoteManagementInfo followed by a
        // session id of zeros.
        byte[] derivationData = concat(RemoteManagementInfo.createInstance().getBytes(), new byte[SessionId.SESSION_ID_SIZE]);
        HMac hmac = new HMac(new SHA256Digest());
        hmac.init(new KeyParameter(KEY_CONF));
        hmac.update(derivationData, 0, derivationData.length);
        byte[] expectedKey = new byte[32];
        hmac.doFinal(expectedKey, 0);

        MobileSessionKeyDeriver keyDeriver = MobileSessionKeyDeriver.createInstance(new BCCrypto());
        keyDeriver.setKey(new BytesKey(KEY_CONF));
        // The session key must be the first 16 of the 32 HMAC-SHA256 bytes computed with KEY_CONF.
        assertArrayEquals(Arrays.copyOf(expectedKey, 16), keyDeriver.derive(derivationData));

        final byte[] mpaId = HexString.parseHexString("AABBCCDD");
        final byte[] fingerprint = HexString.parseHexString("00112233445566778899AABBCCDDEEFF");
        // The session id is the first SESSION_ID_SIZE bytes of KEY_MAC; copyOf pads it with zeros
        // if that size exceeds 16.
        SessionId sessionId = SessionId.valueOf(Arrays.copyOf(KEY_MAC, SessionId.SESSION_ID_SIZE));
        byte[] code = AuthenticationCodeDeriver.createInstance(new BCCrypto()).derive(
                holder(mpaId), sessionId, holder(fingerprint));
        // The code must be the 32-byte SHA-256 of mpaId, then the session id bytes, then the
        // fingerprint.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(concat(mpaId, sessionId.getBytes(), fingerprint)), code);
    }

    /**
     * The holder returns the caller's array itself, not a copy.
     */
    private static BytesHolder holder(final byte[] bytes) {
        return new BytesHolder() {
            @Override
            public byte[] getBytes() {
                return bytes;
            }
        };
    }

    @Test
    public void startingVariableHoldsModeAndCounter() {
        // Mode byte 01 reads as C2M and the counter bytes 01 02 give 0x0102 = 258; next() returns
        // 259 as 0x0103 in the same layout.
        StartingVariable sv = StartingVariable.valueOf(HexString.parseHexString("01000102000000000000000000000000"));
        assertEquals(SVMode.C2M, sv.getMode());
        assertEquals(258, sv.getCounter());
        assertEquals("01000103000000000000000000000000", HexString.hexify(sv.next()));
        // A new M2C variable is sixteen zero bytes: mode 00 and counter 0.
        assertEquals("00000000000000000000000000000000", HexString.hexify(StartingVariable.createInstance(SVMode.M2C).getBytes()));

        // Byte 1 set to 01 would make the counter 0x010000 = 65536, and the third input differs
        // from a valid one only in its last byte.
        for (String bad : new String[]{"02000001000000000000000000000000", "00010000000000000000000000000000",
                "00000001000000000000000000000001"}) {
            try {
                StartingVariable.valueOf(HexString.parseHexString(bad));
                fail(bad + " accepted");
            } catch (IllegalArgumentException expected) {
                // unknown mode, counter above FFFF, non-zero tail
            }
        }
    }
}
