package ru.telvilor.innovation.tsm.backend.api.model.client;

import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

/**
 * An event pushed by the server. The client acknowledges it by its verificationUid; walletUid
 * names the wallet it belongs to.
 */
public class VerifiableClientResponse extends ClientResponse {

    private String verificationUid;
    private String walletUid;

    public VerifiableClientResponse(String walletUid, String sessionId, String verificationUid,
                                    ContentResponseCode code, Map<String, String> params) {
        super(sessionId, code, params);
        this.walletUid = walletUid;
        this.verificationUid = verificationUid;
    }

    public String getVerificationUid() {
        return verificationUid;
    }

    public String getWalletUid() {
        return walletUid;
    }
}
