package ru.evritro.api.mcbpv1.mobilecheck;

import java.io.Serializable;

/**
 * Class that holds response data of the mobile check request.
 *
 */
public class MobileCheckResponse implements Serializable {

    /**
     * Both fields stay null until their setters run, so readers must allow for a null error code
     * or null MPA data.
     */
    private MpaData MPA_Data;
    private String errorCode;

    private String CMSMPA_ID;

    /**
     * Returns error code associated with request processing.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns MPA data object
     */
    public MpaData getMPA_Data() {
        return MPA_Data;
    }

    /**
     * Sets error code associated with request processing.
     * @param errorCode to be set
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets MPA data object
     * @param MPA_Data to set
     */
    public void setMPA_Data(MpaData MPA_Data) {
        this.MPA_Data = MPA_Data;
    }

}
