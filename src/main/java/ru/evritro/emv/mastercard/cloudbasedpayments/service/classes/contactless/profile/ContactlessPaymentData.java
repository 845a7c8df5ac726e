/*
 * Holds one contactless payment application of a card profile: the PPSE and payment FCI, the GPO
 * answer, the M/Chip and magstripe data, the ICC private key, an optional alternate-AID block and
 * the records that READ RECORD serves. Arrays are kept by reference. Only getGPO_Response and
 * getIssuerApplicationData hand out copies. wipe zeroes and drops every part.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile;

import java.util.Arrays;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

/**
 * <p>Contains the contactless payment application of a card profile</p>
 * M/Chip is supported when the CDOL1 length, issuer application data, CIAC decline and CVR mask
 * are present; magstripe when the CVC3 IV and the PPMS CIAC decline are.
 */
public class ContactlessPaymentData implements Wipeable {

    private byte[] AID;
    private byte[] PPSE_FCI;
    private byte[] paymentFCI;
    private byte[] GPO_Response;
    private byte[] CDOL1_RelatedDataLength;
    private byte[] CIAC_Decline;
    private byte[] CVR_MaskAnd;
    private byte[] issuerApplicationData;
    private ICCPrivateKey ICC_Key;
    private byte[] PIN_IV_CVC3_Track2;
    private byte[] CIAC_DeclineOnPPMS;
    private AlternateContactlessPaymentData alternate;
    private Record[] records;

    /**
     * The key parts come as a (CRT coefficient), dq, dp, q, p.
     */
    public ContactlessPaymentData(byte[] AID, byte[] PPSE_FCI, byte[] paymentFCI, byte[] GPO_Response,
                                  byte[] CDOL1_RelatedDataLength, byte[] CIAC_Decline, byte[] CVR_MaskAnd,
                                  byte[] issuerApplicationData, byte[] ICC_PrivateKey_a, byte[] ICC_PrivateKey_dq,
                                  byte[] ICC_PrivateKey_dp, byte[] ICC_PrivateKey_q, byte[] ICC_PrivateKey_p,
                                  byte[] PIN_IV_CVC3_Track2, byte[] CIAC_DeclineOnPPMS,
                                  AlternateContactlessPaymentData alternate, Record[] records) {
        this.AID = AID;
        this.PPSE_FCI = PPSE_FCI;
        this.paymentFCI = paymentFCI;
        this.GPO_Response = GPO_Response;
        this.CDOL1_RelatedDataLength = CDOL1_RelatedDataLength;
        this.CIAC_Decline = CIAC_Decline;
        this.CVR_MaskAnd = CVR_MaskAnd;
        this.issuerApplicationData = issuerApplicationData;
        // The five key parts are wrapped in an ICCPrivateKey at once, in the order received.
        // ICC_Key is therefore never null after construction, and wipe calls its wipe without a
        // check.
        this.ICC_Key = new ICCPrivateKey(ICC_PrivateKey_a, ICC_PrivateKey_dq, ICC_PrivateKey_dp,
                ICC_PrivateKey_q, ICC_PrivateKey_p);
        this.PIN_IV_CVC3_Track2 = PIN_IV_CVC3_Track2;
        this.CIAC_DeclineOnPPMS = CIAC_DeclineOnPPMS;
        this.alternate = alternate;
        this.records = records;
    }

    public byte[] getAID() {
        return AID;
    }

    public byte[] getPPSE_FCI() {
        return PPSE_FCI;
    }

    public byte[] getPaymentFCI() {
        return paymentFCI;
    }

    /**
     * A copy: the GPO answer gets the transaction's AIP written into it.
     */
    public byte[] getGPO_Response() {
        return GPO_Response == null ? null : GPO_Response.clone();
    }

    public byte[] getCDOL1_RelatedDataLength() {
        return CDOL1_RelatedDataLength;
    }

    public byte[] getCIAC_Decline() {
        return CIAC_Decline;
    }

    public byte[] getCVR_MaskAnd() {
        return CVR_MaskAnd;
    }

    /**
     * A copy: each cryptogram writes its CVR and MAC into the issuer application data it gets.
     */
    public byte[] getIssuerApplicationData() {
        return issuerApplicationData == null ? null : issuerApplicationData.clone();
    }

    public ICCPrivateKey getICC_Key() {
        return ICC_Key;
    }

    public byte[] getPIN_IV_CVC3_Track2() {
        return PIN_IV_CVC3_Track2;
    }

    public byte[] getCIAC_DeclineOnPPMS() {
        return CIAC_DeclineOnPPMS;
    }

    public AlternateContactlessPaymentData getAlternate() {
        return alternate;
    }

    /**
     * The record read by READ RECORD P1 P2, or null when the profile has none there.
     */
    public byte[] getRecordValue(byte recordNumber, byte SFI) {
        // Linear scan over the records. The first Record whose record number and SFI both match
        // wins, so a later duplicate pair is never reached. For example, asking for record 2 of
        // SFI 1 returns the value of the Record holding 2 and 1, or null if no Record holds that
        // pair. records must be non-null here, and wipe sets it to null.
        for (Record record : records) {
            if (record.getRecordNumber() == recordNumber && record.getSFI() == SFI) {
                return record.getRecordValue();
            }
        }
        return null;
    }

    /**
     * All four M/Chip parts must be present. If any one is missing, for instance
     * issuerApplicationData, the profile reports no M/Chip support even when the other three are
     * set. This check and isSupportMS are independent, so both can be true.
     */
    public boolean isSupportMC() {
        return CDOL1_RelatedDataLength != null && issuerApplicationData != null && CIAC_Decline != null
                && CVR_MaskAnd != null;
    }

    public boolean isSupportMS() {
        return PIN_IV_CVC3_Track2 != null && CIAC_DeclineOnPPMS != null;
    }

    @Override
    public void wipe() {
        // Each array held directly is zeroed before its reference is dropped, so the bytes are
        // also cleared in any array still shared with the constructor's caller. Null parts are
        // skipped.
        for (byte[] array : new byte[][]{AID, PPSE_FCI, paymentFCI, GPO_Response, CDOL1_RelatedDataLength,
                CIAC_Decline, CVR_MaskAnd, issuerApplicationData, PIN_IV_CVC3_Track2, CIAC_DeclineOnPPMS}) {
            if (array != null) {
                Arrays.fill(array, (byte) 0x00);
            }
        }
        AID = null;
        PPSE_FCI = null;
        paymentFCI = null;
        GPO_Response = null;
        CDOL1_RelatedDataLength = null;
        CIAC_Decline = null;
        CVR_MaskAnd = null;
        issuerApplicationData = null;
        PIN_IV_CVC3_Track2 = null;
        CIAC_DeclineOnPPMS = null;
        // ICC_Key is wiped but the reference is kept. The alternate block and each record get
        // their own wipe call before their references are set to null, and both are checked for
        // null because either may be absent.
        ICC_Key.wipe();
        if (alternate != null) {
            alternate.wipe();
            alternate = null;
        }
        if (records != null) {
            for (Record record : records) {
                record.wipe();
            }
            records = null;
        }
    }
}
