package ru.telvilor.innovation.tsm.backend.api.model.auth;

import java.util.List;

/**
 * Logs in with the credentials of every wallet on the device.
 */
public class MWLoginRequest {

    private List<WalletCredential> credentials;

    public MWLoginRequest(List<WalletCredential> credentials) {
        this.credentials = credentials;
    }
}
