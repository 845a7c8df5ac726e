package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.CryptogramOutput;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.contactless.EventListener;

/**
 * <p>Contactless context</p>
 *
 */
public class ContactlessContext {
    /** Size of POSCII */
    public static final int SIZE_POSCII = 3;

    /**
     * Fields stay null or false until set; every setter stores the given array by reference
     * without copying.
     */
    private CryptogramOutput cryptoOut;

    private byte[] blAmount;
    private byte[] blCurrency;

    private boolean blExactAmount;
    private byte[] AIP;
    private boolean alternateAID;

    private byte[] PDOL_Values;

    private byte[] POSCII;

    private EventListener listener;

    private boolean CVM_required;

    private boolean onlineAllowed;

    private ContactlessTransactionContext trxContext;

    /**
     * Getters return the stored arrays themselves, so changes made through them alter this
     * context.
     */
    public byte[] getAIP() {
        return AIP;
    }

    public byte[] getBlAmount() {
        return blAmount;
    }

    public byte[] getBlCurrency() {
        return blCurrency;
    }

    public CryptogramOutput getCryptoOut() {
        return cryptoOut;
    }

    public EventListener getListener() {
        return listener;
    }

    public byte[] getPDOL_Values() {
        return PDOL_Values;
    }

    public byte[] getPOSCII() {
        return POSCII;
    }

    public ContactlessTransactionContext getTrxContext() {
        return trxContext;
    }

    public boolean isAlternateAID() {
        return alternateAID;
    }

    public boolean isBlExactAmount() {
        return blExactAmount;
    }

    public boolean isCVM_required() {
        return CVM_required;
    }

    public boolean isOnlineAllowed() {
        return onlineAllowed;
    }


    /**
     * Set Application Interchange Profile
     *
     * @param AIP AIP
     * @return RC ReturnCode
     */
    public ReturnCode setAIP(byte[] AIP) {
        ReturnCode rc;

        // Rejected input leaves the earlier value in place; this holds for every validating setter
        // here.
        if (AIP == null || AIP.length != 2) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.AIP = AIP;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Alternate AID Flag
     *
     * @param alternateAID
     * 			Alternate AID Flag
     * @return RC
     * 		Return code
     */
    public ReturnCode setAlternateAID(boolean alternateAID) {
        // Flag setters cannot fail and always return OK.
        ReturnCode rc;

        this.alternateAID = alternateAID;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set Local Amount
     *
     * @param blAmount
     * 			Local Amount
     * @return RC
     * 		Return code
     */
    public ReturnCode setBlAmount(byte[] blAmount) {
        ReturnCode rc;

        // Amount must be exactly 6 bytes, the same length ContactlessTransactionContext requires
        // for its amount.
        if (blAmount == null || (blAmount != null && blAmount.length != 6)) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.blAmount = blAmount;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Local Currency
     *
     * @param blCurrency
     * 			Local Currency
     * @return RC
     * 		Return code
     */
    public ReturnCode setBlCurrency(byte[] blCurrency) {
        ReturnCode rc;

        // Currency must be 2 bytes, matching the currency code length in
        // ContactlessTransactionContext.
        if (blCurrency == null || blCurrency.length != 2) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.blCurrency = blCurrency;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set Exact amount flag
     *
     * @param blExactAmount
     * 			Exact amount flag
     * @return RC
     * 		Return code
     */
    public ReturnCode setBlExactAmount(boolean blExactAmount) {
        ReturnCode rc;

        this.blExactAmount = blExactAmount;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set CVM required flag
     *
     * @param cVM_required
     * 			CVM required flag
     * @return RC
     * 		Return code
     */
    public ReturnCode setCVM_required(boolean cVM_required) {
        ReturnCode rc;

        this.CVM_required = cVM_required;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set Cryptogram Out
     *
     * @param cryptoOut
     * 			Cryptogram Out
     * @return RC
     * 		Return code
     */
    public ReturnCode setCryptoOut(CryptogramOutput cryptoOut) {
        ReturnCode rc;

        // Object setters accept null without complaint and always return OK; getCryptoOut then
        // returns null.
        this.cryptoOut = cryptoOut;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set Event Listener
     *
     * @param listener
     * 			Event Listener
     * @return RC
     * 		Return code
     */
    public ReturnCode setListener(EventListener listener) {
        ReturnCode rc;

        // A null listener is stored as is; callers of getListener must handle null.
        this.listener = listener;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set Online allowed flag
     *
     * @param onlineAllowed
     * 			Online allowed flag
     * @return RC
     * 		Return code
     */
    public ReturnCode setOnlineAllowed(boolean onlineAllowed) {
        ReturnCode rc;

        this.onlineAllowed = onlineAllowed;
        rc = ReturnCode.OK;

        return rc;
    }

    /**
     * Set PDOL Values
     *
     * @param pDOL_Values
     * 			PDOL Values
     * @return RC
     * 		Return code
     */
    public ReturnCode setPDOL_Values(byte[] pDOL_Values) {
        ReturnCode rc;

        // Only null is rejected; any length, including an empty array, is stored.
        if (pDOL_Values == null) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            PDOL_Values = pDOL_Values;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Set POSCII
     *
     * @param POSCII
     * 			POSCII
     * @return RC
     * 		Return code
     */
    public ReturnCode setPOSCII(byte[] POSCII) {
        ReturnCode rc;

        // Unlike the other array setters, null is accepted here and clears the stored POSCII; a
        // non-null array must be SIZE_POSCII (3) bytes.
        if (POSCII != null && POSCII.length != SIZE_POSCII) {
            rc = ReturnCode.ERROR_INVALID_INPUT;
        } else {
            this.POSCII = POSCII;
            rc = ReturnCode.OK;
        }

        return rc;
    }

    /**
     * Sets the Context
     *
     * @param trxContext
     * 			Contactless transaction context
     * @return RC
     * 		Return code
     */
    public ReturnCode setTrxContext(ContactlessTransactionContext trxContext) {
        ReturnCode rc;

        // Null is accepted, so getTrxContext may return null even after this call.
        this.trxContext = trxContext;
        rc = ReturnCode.OK;

        return rc;
    }
}
