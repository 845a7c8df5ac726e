package ru.evritro.api.mcbpv1;

/**
 * Represents MPA registration results
 */
public enum RegisterResultStatus {
    /**
     * Represents successfully accomplishes registration process
     */
    SUCCESS,
    /**
     * represents failed MPA registration
     */
    ERROR_MCBP,
    /**
     * represents network problems at MPA registration
     */
    ERROR_NETWORK,
    /**
     * represents problems with url
     */
    ERROR_URL,
    /**
     * represents problems with rns response validation
     */
    INVALID_RNS_MPA_ID;
}
