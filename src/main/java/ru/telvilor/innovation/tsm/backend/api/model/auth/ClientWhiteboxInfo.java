/*
 * Gathers device and app identifiers through setters alone, with no getters, for WBGetCodeRequest
 * and WBLoginRequest to carry; the login must describe the same device and app as the code
 * request.
 */
package ru.telvilor.innovation.tsm.backend.api.model.auth;

/**
 * The device and app that a WhiteBox login code is issued for.
 */
public class ClientWhiteboxInfo {

    private String androidId;
    private String cpuHardware;
    private String cpuSerial;
    private String appId;
    /**
     * isEmulator is a String, not a boolean, so its text is whatever the caller sets.
     */
    private String isEmulator;
    private String appAlias;
    private String sdSerial;

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCpuHardware(String cpuHardware) {
        this.cpuHardware = cpuHardware;
    }

    public void setCpuSerial(String cpuSerial) {
        this.cpuSerial = cpuSerial;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIsEmulator(String isEmulator) {
        this.isEmulator = isEmulator;
    }

    public void setAppAlias(String appAlias) {
        this.appAlias = appAlias;
    }

    public void setSdSerial(String sdSerial) {
        this.sdSerial = sdSerial;
    }
}
