package ru.evritro.api.mcbpv1.mobilecheck;

import java.io.Serializable;

/**
 * Class that holds the mobile payment application's own data. Object is a part of
 * {@link MpaData}.
 */
public class MpaSpecificData implements Serializable {

    private int version;
    private String status;

    /**
     * Sets the MPA version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Sets the MPA status
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
