/*
 * Holds an RSA private key as its CRT parts and signs data through a Crypto that must be given
 * with setCrypto before sign is called; wipe zeroes the parts in place and drops them.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile;

import java.math.BigInteger;
import java.util.Arrays;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.CryptoException;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Crypto;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

/**
 * <p>The ICC private RSA key in CRT form, signing the dynamic data of CDA.</p>
 * a is the CRT coefficient q^-1 mod p.
 */
public class ICCPrivateKey implements Wipeable {

    private byte[] a;
    private byte[] dq;
    private byte[] dp;
    private byte[] q;
    private byte[] p;
    private Crypto crypto;

    public ICCPrivateKey(byte[] a, byte[] dq, byte[] dp, byte[] q, byte[] p) {
        this.a = a;
        this.dq = dq;
        this.dp = dp;
        this.q = q;
        this.p = p;
    }

    /**
     * Modulus length in bytes.
     */
    public int getLength() {
        // Multiplies p and q as unsigned numbers to get the modulus and rounds its bit length up
        // to whole bytes: 512-bit p and q give a 1024-bit modulus, and (1024 + 7) / 8 = 128.
        return (new BigInteger(1, p).multiply(new BigInteger(1, q)).bitLength() + 7) / 8;
    }

    public void setCrypto(Crypto crypto) {
        this.crypto = crypto;
    }

    public byte[] sign(byte[] data) throws CryptoException {
        // Passes the parts to encryptRSA in the order p, q, dp, dq, a, which differs from the
        // constructor's order.
        return crypto.encryptRSA(p, q, dp, dq, a, data);
    }

    @Override
    public void wipe() {
        // The constructor keeps the given arrays, not copies, so zeroing here clears the caller's
        // arrays too; null parts are skipped.
        for (byte[] array : new byte[][]{a, dq, dp, q, p}) {
            if (array != null) {
                Arrays.fill(array, (byte) 0x00);
            }
        }
        a = null;
        dq = null;
        dp = null;
        q = null;
        p = null;
    }
}
