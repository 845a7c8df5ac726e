package ru.telvilor.innovation.tsm.backend.api.model.auth;

/**
 * Asks for a login code for this device and app.
 */
public class WBGetCodeRequest {

    private ClientWhiteboxInfo clientInfo;

    public WBGetCodeRequest(ClientWhiteboxInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
