package ru.evritro.api.mcbpv1.mobilecheck;

import java.io.Serializable;

/**
 * One used single-use key of a card profile. Object is a part of {@link DigitizeCardProfileLogs}.
 */
public class DigitizeCardProfileTransactionLog implements Serializable {

    private String dcID;
    private String reason;
    private String date;

    /**
     * Sets identifier of the token associated with the profile's card
     */
    public void setDcID(String dcID) {
        this.dcID = dcID;
    }

    /**
     * Sets why the key was used up
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Sets when the key was used up
     */
    public void setDate(String date) {
        this.date = date;
    }
}
