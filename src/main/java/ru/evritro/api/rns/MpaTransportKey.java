/*
 * Pairs a wallet identifier with a string key value, and is collected in the list carried by
 * RegisterAgentRequest.
 */
package ru.evritro.api.rns;

public class MpaTransportKey {

    private String mpaTransportKeyEnc;
    private String walletUid;

    public MpaTransportKey() {
    }

    /**
     * Takes walletUid first, then the key value, and checks neither for null.
     */
    public MpaTransportKey(String walletUid, String mpaTransportKeyEnc) {
        this.walletUid = walletUid;
        this.mpaTransportKeyEnc = mpaTransportKeyEnc;
    }

    public String getMpaTransportKeyEnc() {
        return this.mpaTransportKeyEnc;
    }

    public String getWalletUid() {
        return this.walletUid;
    }

    public void setMpaTransportKeyEnc(String mpaTransportKeyEnc) {
        this.mpaTransportKeyEnc = mpaTransportKeyEnc;
    }

    public void setWalletUid(String walletUid) {
        this.walletUid = walletUid;
    }
}
