package ru.evritro.api.mcbpv1.mobilecheck;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that holds mpa data. Object is a part of
 * {@link MobileCheckResponse}.
 *
 */
public class MpaData implements Serializable {

    /**
     * Starts as an empty list, not null, so profiles can be added through the getter at once. The
     * setter replaces it and may put null back.
     */
    private List<DigitizeCardProfileLogs> cardProfiles = new LinkedList<>();

    private MpaSpecificData MPA_SpecificData;

    /**
     * Returns list of mpa card profiles
     */
    public List<DigitizeCardProfileLogs> getCardProfiles() {
        // Returns the live list, not a copy.
        return cardProfiles;
    }

    /**
     * Returns mpa specific data object
     */
    public MpaSpecificData getMPA_SpecificData() {
        return MPA_SpecificData;
    }

    /**
     * Sets list of mpa card profiles
     * @param cardProfiles to be set
     */
    public void setCardProfiles(List<DigitizeCardProfileLogs> cardProfiles) {
        this.cardProfiles = cardProfiles;
    }

    /**
     * Sets mpa specific data object
     * @param MPA_SpecificData to be set
     */
    public void setMPA_SpecificData(MpaSpecificData MPA_SpecificData) {
        this.MPA_SpecificData = MPA_SpecificData;
    }
}
