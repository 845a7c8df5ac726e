/*
 * Holds a SIM's MSISDN and uid, both nullable, with a toString that prints both.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.io.Serializable;

public class SimInfo implements Serializable {
    /**
     * Boxed so an unknown number stays null instead of defaulting to 0.
     */
    private Long msisdn;
    private String uid;

    public Long getMsisdn() {
        return msisdn;
    }

    public String getUid() {
        return uid;
    }

    public void setMsisdn(Long msisdn) {
        this.msisdn = msisdn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "SimInfo{" +
                "msisdn=" + msisdn +
                ", uid=" + uid +
                '}';
    }
}
