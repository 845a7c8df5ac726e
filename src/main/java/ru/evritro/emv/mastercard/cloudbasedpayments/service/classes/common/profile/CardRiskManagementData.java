/*
 * Holds a card risk management country code and an optional additional check table, checks their
 * lengths on construction and zero-fills both on wipe.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile;

import java.util.Arrays;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

/**
 * <p>Contains a profile card risk management data</p>
 *
 */
public class CardRiskManagementData implements Wipeable {
    private byte[] CRM_ContryCode;
    private byte[] additionalCheckTable;

    /**
     * <p>Constructor Profile CRM</p>
     *
     * @param addCheckTable CRM Additional check table
     * @param CRM_ContryCode CRM Country Code
     * @throws IllegalArgumentException if input is illegal
     */
    public CardRiskManagementData(byte[] addCheckTable,
                                  byte[] CRM_ContryCode) throws IllegalArgumentException {
        // The country code is required: null or any length other than two bytes throws.
        if ((CRM_ContryCode == null) || (CRM_ContryCode.length != 2))
            throw new IllegalArgumentException("CRM_ContryCode");

        // The check table may be null, but if given it must be exactly 18 bytes.
        if ((addCheckTable != null) && (addCheckTable.length != 18))
            throw new IllegalArgumentException("additionalCheckTable");

        // The caller's arrays are kept by reference, so the getters return them and wipe
        // zero-fills them too.
        this.additionalCheckTable = addCheckTable;
        this.CRM_ContryCode = CRM_ContryCode;
    }

    public byte[] getAdditionalCheckTable() {
        return additionalCheckTable;
    }

    public byte[] getCRM_ContryCode() {
        return CRM_ContryCode;
    }

    @Override
    public void wipe() {
        // Each array is zeroed before being dropped; the null checks make a second wipe do
        // nothing.
        if (additionalCheckTable != null) {
            Arrays.fill(additionalCheckTable, (byte) 0x00);
            additionalCheckTable = null;
        }

        if (CRM_ContryCode != null) {
            Arrays.fill(CRM_ContryCode, (byte) 0x00);
            CRM_ContryCode = null;
        }
    }
}
