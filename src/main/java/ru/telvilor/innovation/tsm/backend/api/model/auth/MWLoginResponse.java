package ru.telvilor.innovation.tsm.backend.api.model.auth;

/**
 * The wallet token for later requests and the alias that names all the device's wallets.
 */
public class MWLoginResponse {

    private String token;
    private String walletsAlias;

    public String getToken() {
        return token;
    }

    public String getWalletsAlias() {
        return walletsAlias;
    }
}
