/*
 * Parses, holds and writes back a fixed 116-byte digitized card SUK block. valueOf slices the
 * bytes into fields, getBytes and getDataForHash write them back in the same order, and
 * extractTransactionCredentials copies the contactless-side values into a TransactionCredentials.
 * Instances are created only through valueOf, though public setters can replace any field
 * afterwards.
 */
package ru.evritro.tools.transfer;

import java.util.Arrays;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteBuffer;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.SUKInfo;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;

/** Digitized Card SUK Content */
public class TransferDigitizedCardSUK {

    private SUKInfo sukInfo;
    private byte rfu;
    private byte[] sukClUMD;
    private byte[] skClMD;
    private byte[] sukRpUMD;
    private byte[] skRpMD;
    private byte[] idn;
    private byte[] atc;
    private byte[] hash;

    /**
     * The sum of the layout read by valueOf: 1 byte SUKInfo, 1 byte rfu, five 16-byte fields (80),
     * a 2-byte ATC and a 32-byte hash, giving 1+1+80+2+32 = 116.
     */
    public static final int DC_SUK_LENGTH = 116;
    private static final int KEY_LENGTH = 16;
    private static final int HASH_LENGTH = 32;
    private static final int ATC_LENGTH = 2;

    private TransferDigitizedCardSUK() {
    }

    public static TransferDigitizedCardSUK valueOf(byte[] bytes) throws TransferException {
        // Checked before any slicing, so every copyOfRange below stays within bounds. A null array
        // throws NullPointerException here.
        if (bytes.length != DC_SUK_LENGTH) {
            throw new TransferException(String.format("Wrong bytes length: %d, must be: %d", bytes.length, DC_SUK_LENGTH));
        }
        // p is the running read offset. Java evaluates the arguments of copyOfRange left to right,
        // so the start uses the old p and the end expression advances it. Traced with end
        // exclusive: SUKInfo 0-1, rfu at 1, sukClUMD 2-18, skClMD 18-34, sukRpUMD 34-50, skRpMD
        // 50-66, idn 66-82, atc 82-84, hash 84-116.
        int p = 0;
        TransferDigitizedCardSUK instance = new TransferDigitizedCardSUK();
        instance.setSukInfo(SUKInfo.valueOf(Arrays.copyOfRange(bytes, p, ++p)));
        instance.setRfu(bytes[p++]);
        instance.setSukClUMD(Arrays.copyOfRange(bytes, p, p += KEY_LENGTH));
        instance.setSkClMD(Arrays.copyOfRange(bytes, p, p += KEY_LENGTH));
        instance.setSukRpUMD(Arrays.copyOfRange(bytes, p, p += KEY_LENGTH));
        instance.setSkRpMD(Arrays.copyOfRange(bytes, p, p += KEY_LENGTH));
        instance.setIdn(Arrays.copyOfRange(bytes, p, p += KEY_LENGTH));
        instance.setAtc(Arrays.copyOfRange(bytes, p, p += ATC_LENGTH));
        // This last read does not advance p, since nothing follows the hash.
        instance.setHash(Arrays.copyOfRange(bytes, p, p + HASH_LENGTH));
        return instance;
    }

    /**
     * Uses only the ATC, the IDN and the two Cl keys; the Rp keys, rfu and hash are left out. Each
     * setter's ReturnCode is checked in turn, and the first one that is not OK throws a
     * TransferException named after that setter.
     */
    public TransactionCredentials extractTransactionCredentials() throws TransferException {
        TransactionCredentials tc = new TransactionCredentials();
        if (ReturnCode.OK != tc.setATC(atc)) {
            throw new TransferException("setATC");
        }
        if (ReturnCode.OK != tc.setIDN(idn)) {
            throw new TransferException("setIDN");
        }
        if (ReturnCode.OK != tc.setUMD_SessionKey(sukClUMD)) {
            throw new TransferException("setUMD_SessionKey");
        }
        if (ReturnCode.OK != tc.setMD_SessionKey(skClMD)) {
            throw new TransferException("setMD_SessionKey");
        }
        return tc;
    }

    public byte[] getAtc() {
        return atc;
    }

    public byte[] getBytes() {
        return new ByteBuffer()
                .append(sukInfo.getBytes())
                .append(rfu)
                .append(sukClUMD)
                .append(skClMD)
                .append(sukRpUMD)
                .append(skRpMD)
                .append(idn)
                .append(atc)
                .append(hash)
                .getBytes();
    }

    /**
     * The same sequence as getBytes without the trailing hash, that is, every field that comes
     * before the hash in the block.
     */
    public byte[] getDataForHash() {
        return new ByteBuffer()
                .append(sukInfo.getBytes())
                .append(rfu)
                .append(sukClUMD)
                .append(skClMD)
                .append(sukRpUMD)
                .append(skRpMD)
                .append(idn)
                .append(atc)
                .getBytes();
    }

    public byte[] getHash() {
        return hash;
    }

    public byte[] getIdn() {
        return idn;
    }

    public byte getRfu() {
        return rfu;
    }

    public byte[] getSkClMD() {
        return skClMD;
    }

    public byte[] getSkRpMD() {
        return skRpMD;
    }

    public byte[] getSukClUMD() {
        return sukClUMD;
    }

    public SUKInfo getSukInfo() {
        return sukInfo;
    }

    public byte[] getSukRpUMD() {
        return sukRpUMD;
    }

    public void setAtc(byte[] atc) {
        this.atc = atc;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public void setIdn(byte[] idn) {
        this.idn = idn;
    }

    public void setRfu(byte rfu) {
        this.rfu = rfu;
    }

    public void setSkClMD(byte[] skClMD) {
        this.skClMD = skClMD;
    }

    public void setSkRpMD(byte[] skRpMD) {
        this.skRpMD = skRpMD;
    }

    public void setSukClUMD(byte[] sukClUMD) {
        this.sukClUMD = sukClUMD;
    }

    public void setSukInfo(SUKInfo sukInfo) {
        this.sukInfo = sukInfo;
    }

    public void setSukRpUMD(byte[] sukRpUMD) {
        this.sukRpUMD = sukRpUMD;
    }
}
