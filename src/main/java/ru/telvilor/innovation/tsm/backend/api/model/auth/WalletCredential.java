package ru.telvilor.innovation.tsm.backend.api.model.auth;

/**
 * The id and password of one wallet, sent at login.
 */
public class WalletCredential {

    private String walletUid;
    private String password;

    public void setWalletUid(String walletUid) {
        this.walletUid = walletUid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
