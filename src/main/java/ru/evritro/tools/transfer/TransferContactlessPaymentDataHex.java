/*
 * Text-field counterpart of TransferContactlessPaymentData: every byte value is held as a String
 * and is turned back into bytes with HexString.parseHexString only when
 * createInstanceContactlessPaymentData builds a ContactlessPaymentData. Values arrive through the
 * String constructor, through the byte-array constructor that hexifies each argument and delegates
 * to it, or through the no-argument constructor plus setters. Unlike the byte class, the five key
 * parts stay as separate String fields and are grouped into a TransferRSAPrivateKeyHex only on
 * demand, by getICC_Key. Nested records and the alternate data are Hex transfer objects that
 * convert themselves during the build.
 */
package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.ContactlessPaymentData;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.Record;

public class TransferContactlessPaymentDataHex {

    /**
     * Each String field holds either the text given to the String constructor or the output of
     * HexString.hexify, and it is parsed only when building.
     */
    private String PPSE_FCI;
    private String paymentFCI;
    private String GPO_Response;
    /**
     * Each element converts itself to a Record, in array order, when building. The array must be
     * set and its entries must be non-null.
     */
    private TransferRecordHex[] records;
    private String issuerApplicationData;
    private String CDOL1_RelatedDataLength;
    private String CVR_MaskAnd;
    private String CIAC_Decline;
    private String PIN_IV_CVC3_Track2;
    private String CIAC_DeclineOnPPMS;
    /**
     * Named differently from the constructor parameter alternate; the getter and setter use this
     * longer name. It must be non-null before building.
     */
    private TransferAlternateContactlessPaymentDataHex alternateContactlessPaymentData;
    private String AID;
    /**
     * The key is kept as five separate strings rather than as one key object.
     */
    private String ICC_PrivateKey_a;
    private String ICC_PrivateKey_dq;
    private String ICC_PrivateKey_dp;
    private String ICC_PrivateKey_q;
    private String ICC_PrivateKey_p;

    public TransferContactlessPaymentDataHex() {

    }

    /**
     * Stores every argument as given, with no parsing or checking; any parsing happens later, in
     * createInstanceContactlessPaymentData.
     */
    public TransferContactlessPaymentDataHex(String AID,
                                          String PPSE_FCI,
                                          String paymentFCI,
                                          String GPO_Response,
                                          String CDOL1_RelatedDataLength,
                                          String CIAC_Decline,
                                          String CVR_MaskAnd,
                                          String issuerApplicationData,
                                           String pARM,
                                           String pARQ,
                                           String pARDP,
                                           String pAQ,
                                           String pAP,
                                           String PIN_IV_CVC3_Track2,
                                          String CIAC_DeclineOnPPMS,
                                           TransferAlternateContactlessPaymentDataHex alternate,
                                          TransferRecordHex[] records) {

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
        this.alternateContactlessPaymentData = alternate;
        // Parameters map to fields as follows: pARM to a, pARQ to dq, pARDP to dp, pAQ to q and
        // pAP to p. The build passes them on in the order a, dq, dp, q, p.
        this.ICC_PrivateKey_a = pARM;
        this.ICC_PrivateKey_dq = pARQ;
        this.ICC_PrivateKey_dp = pARDP;
        this.ICC_PrivateKey_q = pAQ;
        this.ICC_PrivateKey_p = pAP;
        this.records = records;
    }

    /**
     * Hexifies each byte argument and delegates to the String constructor, so both constructors
     * end with the same field assignments. The alternate and records objects pass through
     * unchanged.
     */
    public TransferContactlessPaymentDataHex(byte[] AID,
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
                                             TransferAlternateContactlessPaymentDataHex alternate,
                                             TransferRecordHex[] records) {

        this(HexString.hexify(AID),
        HexString.hexify(PPSE_FCI),
        HexString.hexify(paymentFCI),
        HexString.hexify(GPO_Response),
        HexString.hexify(CDOL1_RelatedDataLength),
        HexString.hexify(CIAC_Decline),
        HexString.hexify(CVR_MaskAnd),
        HexString.hexify(issuerApplicationData),
        HexString.hexify(pARM),
        HexString.hexify(pARQ),
        HexString.hexify(pARDP),
        HexString.hexify(pAQ),
        HexString.hexify(pAP),
        HexString.hexify(PIN_IV_CVC3_Track2),
        HexString.hexify(CIAC_DeclineOnPPMS),
        alternate,
        records);
    }

    /**
     * Converts the records first, then parses each String field back to bytes in the
     * ContactlessPaymentData constructor's argument order, with the key parts in the order a, dq,
     * dp, q, p and the alternate data converted just before the call. records and
     * alternateContactlessPaymentData must be non-null. A TransferException from any record or
     * from the alternate data aborts the build.
     */
    public ContactlessPaymentData createInstanceContactlessPaymentData() throws TransferException {
        Record[] array = new Record[records.length];
        for (int i = 0; i < records.length; i++) {
            // The first record that throws ends the loop, and the partly filled array is
            // discarded.
            array[i] = records[i].createInstanceRecord();
        }
        return new ContactlessPaymentData(
                HexString.parseHexString(AID),
                HexString.parseHexString(PPSE_FCI),
                HexString.parseHexString(paymentFCI),
                HexString.parseHexString(GPO_Response),
                HexString.parseHexString(CDOL1_RelatedDataLength),
                HexString.parseHexString(CIAC_Decline),
                HexString.parseHexString(CVR_MaskAnd),
                HexString.parseHexString(issuerApplicationData),
                HexString.parseHexString(ICC_PrivateKey_a),
                HexString.parseHexString(ICC_PrivateKey_dq),
                HexString.parseHexString(ICC_PrivateKey_dp),
                HexString.parseHexString(ICC_PrivateKey_q),
                HexString.parseHexString(ICC_PrivateKey_p),
                HexString.parseHexString(PIN_IV_CVC3_Track2),
                HexString.parseHexString(CIAC_DeclineOnPPMS),
                alternateContactlessPaymentData.createInstanceAlternateContactlessPaymentData(),
                array);
    }

    public String getAID() {
        return AID;
    }

    public TransferAlternateContactlessPaymentDataHex getAlternateContactlessPaymentData() {
        return alternateContactlessPaymentData;
    }

    public String getCDOL1_RelatedDataLength() {
        return CDOL1_RelatedDataLength;
    }

    public String getCIAC_Decline() {
        return CIAC_Decline;
    }

    public String getCIAC_DeclineOnPPMS() {
        return CIAC_DeclineOnPPMS;
    }

    public String getCVR_MaskAnd() {
        return CVR_MaskAnd;
    }

    public String getGPO_Response() {
        return GPO_Response;
    }

    /**
     * Creates a new TransferRSAPrivateKeyHex on every call from the current five strings, so the
     * result reflects earlier setter calls. Changes to the returned object do not reach this
     * instance's fields.
     */
    public TransferRSAPrivateKeyHex getICC_Key() {
        return new TransferRSAPrivateKeyHex(ICC_PrivateKey_a, ICC_PrivateKey_dq, ICC_PrivateKey_dp, ICC_PrivateKey_q, ICC_PrivateKey_p);
    }

    public String getICC_PrivateKey_a() {
        return ICC_PrivateKey_a;
    }

    public String getICC_PrivateKey_dp() {
        return ICC_PrivateKey_dp;
    }

    public String getICC_PrivateKey_dq() {
        return ICC_PrivateKey_dq;
    }

    public String getICC_PrivateKey_p() {
        return ICC_PrivateKey_p;
    }

    public String getICC_PrivateKey_q() {
        return ICC_PrivateKey_q;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public String getPIN_IV_CVC3_Track2() {
        return PIN_IV_CVC3_Track2;
    }

    public String getPPSE_FCI() {
        return PPSE_FCI;
    }

    public String getPaymentFCI() {
        return paymentFCI;
    }

    /**
     * Returns the stored array itself.
     */
    public TransferRecordHex[] getRecords() {
        return records;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public void setAlternateContactlessPaymentData(TransferAlternateContactlessPaymentDataHex alternateContactlessPaymentData) {
        this.alternateContactlessPaymentData = alternateContactlessPaymentData;
    }

    public void setCDOL1_RelatedDataLength(String CDOL1_RelatedDataLength) {
        this.CDOL1_RelatedDataLength = CDOL1_RelatedDataLength;
    }

    public void setCIAC_Decline(String CIAC_Decline) {
        this.CIAC_Decline = CIAC_Decline;
    }

    public void setCIAC_DeclineOnPPMS(String CIAC_DeclineOnPPMS) {
        this.CIAC_DeclineOnPPMS = CIAC_DeclineOnPPMS;
    }

    public void setCVR_MaskAnd(String CVR_MaskAnd) {
        this.CVR_MaskAnd = CVR_MaskAnd;
    }

    public void setGPO_Response(String GPO_Response) {
        this.GPO_Response = GPO_Response;
    }

    /**
     * Setting a key part here affects both the next getICC_Key result and the next build.
     */
    public void setICC_PrivateKey_a(String ICC_PrivateKey_a) {
        this.ICC_PrivateKey_a = ICC_PrivateKey_a;
    }

    public void setICC_PrivateKey_dp(String ICC_PrivateKey_dp) {
        this.ICC_PrivateKey_dp = ICC_PrivateKey_dp;
    }

    public void setICC_PrivateKey_dq(String ICC_PrivateKey_dq) {
        this.ICC_PrivateKey_dq = ICC_PrivateKey_dq;
    }

    public void setICC_PrivateKey_p(String ICC_PrivateKey_p) {
        this.ICC_PrivateKey_p = ICC_PrivateKey_p;
    }

    public void setICC_PrivateKey_q(String ICC_PrivateKey_q) {
        this.ICC_PrivateKey_q = ICC_PrivateKey_q;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public void setPIN_IV_CVC3_Track2(String PIN_IV_CVC3_Track2) {
        this.PIN_IV_CVC3_Track2 = PIN_IV_CVC3_Track2;
    }

    public void setPPSE_FCI(String PPSE_FCI) {
        this.PPSE_FCI = PPSE_FCI;
    }

    public void setPaymentFCI(String paymentFCI) {
        this.paymentFCI = paymentFCI;
    }

    /**
     * Replacing the array changes which records the next build converts; an empty array yields an
     * empty Record[].
     */
    public void setRecords(TransferRecordHex[] records) {
        this.records = records;
    }
}
