package ru.telvilor.innovation.tsm.backend.api.model.auth;

import java.util.List;

/**
 * A login that also proves the app: the code from WBGetCodeResponse, encrypted by the WhiteBox
 * library and hex-encoded, with the device and app info the code was issued for.
 */
public class WBLoginRequest extends MWLoginRequest {

    private ClientWhiteboxInfo clientInfo;
    private String code;

    public WBLoginRequest(ClientWhiteboxInfo clientInfo, String code, List<WalletCredential> credentials) {
        super(credentials);
        this.clientInfo = clientInfo;
        this.code = code;
    }
}
