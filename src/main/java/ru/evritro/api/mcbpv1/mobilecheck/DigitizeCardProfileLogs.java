package ru.evritro.api.mcbpv1.mobilecheck;

import java.io.Serializable;

/**
 * Class that holds digitize card profile logs. Object is a part of {@link MpaData}.
 *
 */
public class DigitizeCardProfileLogs implements Serializable {

    private String DC_ID;
    /**
     * Zero until set. No range check is made, so a negative count is kept as given.
     */
    private int numberOfKeysLoaded;
    /**
     * The array is stored and returned as given, not copied, so a caller changing its elements
     * changes this object too. It stays null until set.
     */
    private DigitizeCardProfileTransactionLog[] transactionData;

    /**
     * Returns identifier of the token associated with the profile's card
     * @return DC_ID value
     */
    public String getDC_ID() {
        return DC_ID;
    }

    /**
     * Returns number of loaded keys
     */
    public int getNumberOfKeysLoaded() {
        return numberOfKeysLoaded;
    }

    /**
     * Returns transaction data object
     */
    public DigitizeCardProfileTransactionLog[] getTransactionData() {
        return transactionData;
    }

    /**
     * Sets identifier of the token associated with the profile's card
     * @param DC_ID to be set
     */
    public void setDC_ID(String DC_ID) {
        this.DC_ID = DC_ID;
    }

    /**
     * Sets number of loaded keys
     * @param numberOfKeysLoaded to be set
     */
    public void setNumberOfKeysLoaded(int numberOfKeysLoaded) {
        this.numberOfKeysLoaded = numberOfKeysLoaded;
    }

    /**
     * Sets transaction data object
     * @param transactionData to be set
     */
    public void setTransactionData(DigitizeCardProfileTransactionLog[] transactionData) {
        this.transactionData = transactionData;
    }
}
