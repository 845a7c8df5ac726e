/*
 * Holds a contactless payment profile as raw byte arrays and nested transfer objects, and turns it
 * into a ContactlessPaymentData through createInstanceContactlessPaymentData. Values arrive
 * through the many-argument constructor, or through the no-argument constructor followed by
 * setters. The five key-part arrays are wrapped into a TransferRSAPrivateKey at construction and
 * read back out when the profile is built. Each TransferRecord and the alternate data convert
 * themselves, so a failure in any of them surfaces as a TransferException from the build call.
 * Getters and setters return and store the same array references, without copying.
 */
package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.ContactlessPaymentData;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.Record;

public class TransferContactlessPaymentData {

    private byte[] PPSE_FCI;
    private byte[] paymentFCI;
    private byte[] GPO_Response;
    /**
     * Converted one by one, in array order, into the Record[] passed last to
     * ContactlessPaymentData. It must be non-null, with no null entries, when building.
     */
    private TransferRecord[] records;
    private byte[] issuerApplicationData;
    private byte[] CDOL1_RelatedDataLength;
    private byte[] CVR_MaskAnd;
    private byte[] CIAC_Decline;
    private byte[] PIN_IV_CVC3_Track2;
    private byte[] CIAC_DeclineOnPPMS;
    private TransferAlternateContactlessPaymentData alternate;
    private byte[] AID;
    /**
     * Built from the five key parameters by the full constructor. The no-argument constructor
     * leaves it null until setICC_Key is called, and building needs it non-null.
     */
    private TransferRSAPrivateKey ICC_Key;

    public TransferContactlessPaymentData() {

    }

    /**
     * Argument order differs from field declaration order: alternate comes just before records at
     * the end. The five parameters pARM, pARQ, pARDP, pAQ and pAP are not stored as fields; they
     * are handed in that order to a new TransferRSAPrivateKey.
     */
    public TransferContactlessPaymentData(byte[] AID,
                                          byte[] PPSE_FCI,
                                          byte[] paymentFCI,
                                          byte[] GPO_Response,
                                          byte[] CDOL1_RelatedDataLength,
                                          byte[] CIAC_Decline,
                                          byte[] CVR_MaskAnd,
                                          byte[] issuerApplicationData,
                                          byte[] pARM,
                                          byte[] pARQ,
                                          byte[] pARDP,
                                          byte[] pAQ,
                                          byte[] pAP,
                                          byte[] PIN_IV_CVC3_Track2,
                                          byte[] CIAC_DeclineOnPPMS,
                                          TransferAlternateContactlessPaymentData alternate,
                                          TransferRecord[] records) {

        this.AID = AID;
        this.PPSE_FCI = PPSE_FCI;
        this.paymentFCI = paymentFCI;
        this.GPO_Response = GPO_Response;
        this.CDOL1_RelatedDataLength = CDOL1_RelatedDataLength;
        this.CIAC_Decline = CIAC_Decline;
        this.CVR_MaskAnd = CVR_MaskAnd;
        this.issuerApplicationData = issuerApplicationData;
        this.PIN_IV_CVC3_Track2 = PIN_IV_CVC3_Track2;
        this.CIAC_DeclineOnPPMS = CIAC_DeclineOnPPMS;
        this.alternate = alternate;
        // Groups the key parts so that createInstanceContactlessPaymentData can read them back
        // through the getters for a, dq, dp, q and p, in that order.
        this.ICC_Key = new TransferRSAPrivateKey(pARM, pARQ, pARDP, pAQ, pAP);
        this.records = records;
    }

    /**
     * Builds the Record array first, then passes the byte fields to ContactlessPaymentData in the
     * same order this class's full constructor takes them. It dereferences records, alternate and
     * ICC_Key, so each must be set. An empty records array gives an empty Record[].
     */
    public ContactlessPaymentData createInstanceContactlessPaymentData() throws TransferException {
        Record[] array = new Record[records.length];
        for (int i = 0; i < records.length; i++) {
            // A TransferException from any record ends the loop and propagates, so no
            // ContactlessPaymentData is created.
            array[i] = records[i].createInstanceRecord();
        }
        // The alternate data is converted while the arguments are evaluated, after the records
        // loop, so its TransferException also aborts the build.
        return new ContactlessPaymentData(AID, PPSE_FCI, paymentFCI, GPO_Response, CDOL1_RelatedDataLength, CIAC_Decline, CVR_MaskAnd, issuerApplicationData, ICC_Key.getICC_PrivateKey_a(), ICC_Key.getICC_PrivateKey_dq(), ICC_Key.getICC_PrivateKey_dp(), ICC_Key.getICC_PrivateKey_q(), ICC_Key.getICC_PrivateKey_p(), PIN_IV_CVC3_Track2, CIAC_DeclineOnPPMS, alternate.createInstanceAlternateContactlessPaymentData(), array);
    }

    public byte[] getAID() {
        return AID;
    }

    public TransferAlternateContactlessPaymentData getAlternate() {
        return alternate;
    }

    public byte[] getCDOL1_RelatedDataLength() {
        return CDOL1_RelatedDataLength;
    }

    public byte[] getCIAC_Decline() {
        return CIAC_Decline;
    }

    public byte[] getCIAC_DeclineOnPPMS() {
        return CIAC_DeclineOnPPMS;
    }

    public byte[] getCVR_MaskAnd() {
        return CVR_MaskAnd;
    }

    public byte[] getGPO_Response() {
        return GPO_Response;
    }

    /**
     * Returns the stored reference, not a copy.
     */
    public TransferRSAPrivateKey getICC_Key() {
        return ICC_Key;
    }

    public byte[] getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public byte[] getPIN_IV_CVC3_Track2() {
        return PIN_IV_CVC3_Track2;
    }

    public byte[] getPPSE_FCI() {
        return PPSE_FCI;
    }

    public byte[] getPaymentFCI() {
        return paymentFCI;
    }

    public TransferRecord[] getRecords() {
        return records;
    }

    public void setAID(byte[] AID) {
        this.AID = AID;
    }

    public void setAlternate(TransferAlternateContactlessPaymentData alternate) {
        this.alternate = alternate;
    }

    public void setCDOL1_RelatedDataLength(byte[] CDOL1_RelatedDataLength) {
        this.CDOL1_RelatedDataLength = CDOL1_RelatedDataLength;
    }

    public void setCIAC_Decline(byte[] CIAC_Decline) {
        this.CIAC_Decline = CIAC_Decline;
    }

    public void setCIAC_DeclineOnPPMS(byte[] CIAC_DeclineOnPPMS) {
        this.CIAC_DeclineOnPPMS = CIAC_DeclineOnPPMS;
    }

    public void setCVR_MaskAnd(byte[] CVR_MaskAnd) {
        this.CVR_MaskAnd = CVR_MaskAnd;
    }

    public void setGPO_Response(byte[] GPO_Response) {
        this.GPO_Response = GPO_Response;
    }

    public void setICC_Key(TransferRSAPrivateKey ICC_Key) {
        this.ICC_Key = ICC_Key;
    }

    public void setIssuerApplicationData(byte[] issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public void setPIN_IV_CVC3_Track2(byte[] PIN_IV_CVC3_Track2) {
        this.PIN_IV_CVC3_Track2 = PIN_IV_CVC3_Track2;
    }

    public void setPPSE_FCI(byte[] PPSE_FCI) {
        this.PPSE_FCI = PPSE_FCI;
    }

    public void setPaymentFCI(byte[] paymentFCI) {
        this.paymentFCI = paymentFCI;
    }

    public void setRecords(TransferRecord[] records) {
        this.records = records;
    }
}
