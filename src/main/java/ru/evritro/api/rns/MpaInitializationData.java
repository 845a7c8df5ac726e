/*
 * Mutable holder for per-wallet initialization values, returned in lists by RegisterAgentResponse.
 * It can be built empty and filled through setters, or filled at once by the five-argument
 * constructor.
 */
package ru.evritro.api.rns;

public class MpaInitializationData {

    private byte[] cmsmpaId;
    private int hsmMode;
    private String mkConf;
    private String mkMac;
    private String walletUid;

    /**
     * Leaves every reference field null and hsmMode at zero until the setters run.
     */
    public MpaInitializationData() {
    }

    /**
     * Arguments are stored as given with no checks, and in a different order from the fields. The
     * byte array is kept by reference, so later changes by the caller show through getCmsmpaId.
     */
    public MpaInitializationData(String mkMac, String mkConf, String walletUid, byte[] cmsmpaId, int hsmMode) {
        this.mkMac = mkMac;
        this.mkConf = mkConf;
        this.walletUid = walletUid;
        this.cmsmpaId = cmsmpaId;
        this.hsmMode = hsmMode;
    }

    public byte[] getCmsmpaId() {
        return this.cmsmpaId;
    }

    public int getHsmMode() {
        return this.hsmMode;
    }

    public String getMkConf() {
        return this.mkConf;
    }

    public String getMkMac() {
        return this.mkMac;
    }

    public String getWalletUid() {
        return this.walletUid;
    }

    public void setCmsmpaId(byte[] cmsmpaId) {
        this.cmsmpaId = cmsmpaId;
    }

    public void setHsmMode(int hsmMode) {
        this.hsmMode = hsmMode;
    }

    public void setMkConf(String mkConf) {
        this.mkConf = mkConf;
    }

    public void setMkMac(String mkMac) {
        this.mkMac = mkMac;
    }

    public void setWalletUid(String walletUid) {
        this.walletUid = walletUid;
    }
}
