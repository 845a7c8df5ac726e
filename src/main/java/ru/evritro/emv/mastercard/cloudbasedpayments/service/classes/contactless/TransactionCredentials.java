package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;

/**
 * <p>Transaction credentials</p>
 *
 */
public class TransactionCredentials {
    /** Size of ATC*/
    public static final int SIZE_ATC = 2;
    /** Size of IDN */
    public static final int SIZE_IDN = 16;
    /** Size of MD_SessionKey or UMD_SessionKey */
    public static final int SIZE_KEY = 16;

    /**
     * All four fields stay null until set and hold the caller's arrays by reference, not copies.
     */
    private byte[] ATC;
    private byte[] IDN;
    private byte[] MD_SessionKey;
    private byte[] UMD_SessionKey;

    /**
     * Getters hand out the stored arrays, so callers can alter the held key material in place.
     */
    public byte[] getATC() {
        return ATC;
    }

    public byte[] getIDN() {
        return IDN;
    }

    public byte[] getMD_SessionKey() {
        return MD_SessionKey;
    }

    public byte[] getUMD_SessionKey() {
        return UMD_SessionKey;
    }

    /**
     * Sets the Application Transaction Counter
     *
     * @param ATC ATC
     * @return RC
     * 		Return code
     */
    public ReturnCode setATC(byte[] ATC) {
        ReturnCode rc;

        // ATC must be SIZE_ATC (2) bytes; rejected input keeps the prior value.
        if (ATC == null || (ATC != null && ATC.length != SIZE_ATC)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.ATC = ATC;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Sets the IDN
     *
     * @param IDN IDN
     * @return RC
     * 		Return code
     */
    public ReturnCode setIDN(byte[] IDN) {
        ReturnCode rc;

        // IDN must be SIZE_IDN (16) bytes.
        if (IDN == null || (IDN != null && IDN.length != SIZE_IDN)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.IDN = IDN;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Sets transaction credentials key
     *
     * @param MD_SessionKey MD_SessionKey
     * @return RC
     * 		Return code
     */
    public ReturnCode setMD_SessionKey(byte[] MD_SessionKey) {
        ReturnCode rc;

        // Both session keys share SIZE_KEY (16 bytes); changing it affects MD and UMD alike.
        if (MD_SessionKey == null || (MD_SessionKey != null && MD_SessionKey.length != SIZE_KEY)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.MD_SessionKey = MD_SessionKey;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Sets transaction credentials key
     *
     * @param UMD_SessionKey UMD_SessionKey
     * @return RC
     * 		Return code
     */
    public ReturnCode setUMD_SessionKey(byte[] UMD_SessionKey) {
        ReturnCode rc;

        if (UMD_SessionKey == null || (UMD_SessionKey != null && UMD_SessionKey.length != SIZE_KEY)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.UMD_SessionKey = UMD_SessionKey;
            rc = ReturnCode.OK;
        }

        return rc;
    }
}
