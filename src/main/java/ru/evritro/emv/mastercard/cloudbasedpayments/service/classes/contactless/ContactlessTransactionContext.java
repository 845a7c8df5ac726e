package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;

/**
 * <p>Contactless transaction context</p>
 *
 */
public class ContactlessTransactionContext {
    /** Size of UnpredictableNumber */
    public static final int SIZE_UNPREDICTABLE_NUMBER = 4;

    /**
     * Null until setResult is called; setResult also accepts null.
     */
    private ContactlessTransactionContextType result;

    /**
     * Trailing numbers are the exact byte lengths that each setter below enforces.
     */
    private byte[] ATC;//2
    private byte[] amount;//6
    private byte[] CID;//1
    private byte[] currencyCode;//2
    private byte[] applicationCryptogram;//8
    private byte[] trxDate;//3
    private byte[] trxType;//1
    private byte[] unpredictableNumber;//4

    /**
     * Getters return the stored arrays directly; nothing is copied on set or get.
     */
    public byte[] getATC() {
        return ATC;
    }

    public byte[] getAmount() {
        return amount;
    }

    public byte[] getApplicationCryptogram() {
        return applicationCryptogram;
    }

    public byte[] getCID() {
        return CID;
    }

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    public ContactlessTransactionContextType getResult() {
        return result;
    }

    public byte[] getTrxDate() {
        return trxDate;
    }

    public byte[] getTrxType() {
        return trxType;
    }

    public byte[] getUnpredictableNumber() {
        return unpredictableNumber;
    }

    /** Set application transaction counter
     *
     * @param ATC ATC
     * @return RC
     * 		Return code
     */
    public ReturnCode setATC(byte[] ATC) {
        ReturnCode rc;

        // ATC must be 2 bytes; a rejected value leaves the previous ATC in place.
        if (ATC == null || (ATC != null && ATC.length != 2)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.ATC = ATC;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Amount
     *
     * @param amount
     * 			Amount
     * @return RC
     * 		Return code
     */
    public ReturnCode setAmount(byte[] amount) {
        ReturnCode rc;

        // Amount must be 6 bytes, the same length ContactlessContext.setBlAmount checks.
        if (amount == null || (amount != null && amount.length != 6)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.amount = amount;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Application Cryptogram
     *
     * @param applicationCryptogram
     * 			Application Cryptogram
     * @return RC
     * 		Return code
     */
    public ReturnCode setApplicationCryptogram(byte[] applicationCryptogram) {
        ReturnCode rc;

        // Cryptogram must be exactly 8 bytes.
        if (applicationCryptogram == null || (applicationCryptogram != null && applicationCryptogram.length != 8)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.applicationCryptogram = applicationCryptogram;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Cryptogram Info Data
     *
     * @param CID
     * 			Cryptogram Info Data
     * @return RC
     * 		Return code
     */
    public ReturnCode setCID(byte[] CID) {
        ReturnCode rc;

        // CID is a single byte wrapped in a 1-byte array.
        if (CID == null || (CID != null && CID.length != 1)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.CID = CID;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Currency Code
     *
     * @param currencyCode
     * 			Currency Code
     * @return RC
     * 		Return code
     */
    public ReturnCode setCurrencyCode(byte[] currencyCode) {
        ReturnCode rc;

        // Currency code must be 2 bytes, matching ContactlessContext.setBlCurrency.
        if (currencyCode == null || (currencyCode != null && currencyCode.length != 2)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.currencyCode = currencyCode;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /** Set result
     *
     * @param result Result
     * @return RC
     * 		Return code
     */
    public ReturnCode setResult(ContactlessTransactionContextType result) {
        ReturnCode rc;

        // No validation: any value, including null, is stored and OK returned.
        this.result = result;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set Transaction date
     *
     * @param trxDate
     * 			Transaction date
     * @return RC
     * 		Return code
     */
    public ReturnCode setTrxDate(byte[] trxDate) {
        ReturnCode rc;

        // Date must be exactly 3 bytes.
        if (trxDate == null || (trxDate != null && trxDate.length != 3)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.trxDate = trxDate;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Transaction Type
     *
     * @param trxType
     * 			Transaction Type
     * @return RC
     * 		Return code
     */
    public ReturnCode setTrxType(byte[] trxType) {
        ReturnCode rc;

        // Type must be a 1-byte array.
        if (trxType == null || (trxType != null && trxType.length != 1)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.trxType = trxType;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Unpredictable Number
     *
     * @param unpredictableNumber
     * 			Unpredictable Number
     * @return RC
     * 		Return code
     */
    public ReturnCode setUnpredictableNumber(byte[] unpredictableNumber) {
        ReturnCode rc;

        // Uses the literal 4 rather than SIZE_UNPREDICTABLE_NUMBER; both must agree if either
        // changes.
        if (unpredictableNumber == null || (unpredictableNumber != null && unpredictableNumber.length != 4)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.unpredictableNumber = unpredictableNumber;
            rc = ReturnCode.OK;
        }

        return rc;
    }
}
