/*
 * Mutable request bean carrying device and application identifiers together with a list of
 * MpaTransportKey entries. Every field has a plain getter and setter with no validation.
 */
package ru.evritro.api.rns;

import java.util.LinkedList;
import java.util.List;

public class RegisterAgentRequest {

    private String agentGcmId;

    private String appAlias;

    private String deviceSerialId;

    private String imei;

    /**
     * Starts as an empty LinkedList, so a new request never returns null here unless
     * setMpaTransportKeys is passed null.
     */
    private List<MpaTransportKey> mpaTransportKeys = new LinkedList<MpaTransportKey>();

    public String getAgentGcmId() {
        return this.agentGcmId;
    }

    public String getAppAlias() {
        return this.appAlias;
    }

    public String getDeviceSerialId() {
        return this.deviceSerialId;
    }

    public String getImei() {
        return this.imei;
    }

    /**
     * Returns the live list, so callers can add keys in place without calling the setter.
     */
    public List<MpaTransportKey> getMpaTransportKeys() {
        return this.mpaTransportKeys;
    }

    public void setAgentGcmId(String agentGcmId) {
        this.agentGcmId = agentGcmId;
    }

    public void setAppAlias(String appAlias) {
        this.appAlias = appAlias;
    }

    public void setDeviceSerialId(String deviceSerialId) {
        this.deviceSerialId = deviceSerialId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMpaTransportKeys(List<MpaTransportKey> mpaTransportKeys) {
        this.mpaTransportKeys = mpaTransportKeys;
    }
}
