package ru.telvilor.innovation.tsm.backend.api.model.auth;

/**
 * The login code, to be encrypted by the WhiteBox library and sent back in a WBLoginRequest.
 */
public class WBGetCodeResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
