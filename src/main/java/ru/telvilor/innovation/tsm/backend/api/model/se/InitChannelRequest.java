package ru.telvilor.innovation.tsm.backend.api.model.se;

import ru.telvilor.innovation.tsm.backend.api.model.auth.MWLoginRequest;
import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * Opens the APDU channel for a secure element, logging in with the wallet credentials. The two
 * flags tell the server that the secure element connection is down and that the previous script
 * failed and must be sent again.
 */
public class InitChannelRequest implements ApduProtocolMessage {

    private MWLoginRequest login;
    private String secureElementAlias;
    private boolean connectionLost;
    private boolean resendScript;
    private String apiVersion;

    public InitChannelRequest(MWLoginRequest login, String secureElementAlias, boolean connectionLost,
                              boolean resendScript, String apiVersion) {
        this.login = login;
        this.secureElementAlias = secureElementAlias;
        this.connectionLost = connectionLost;
        this.resendScript = resendScript;
        this.apiVersion = apiVersion;
    }

    @Override
    public ProtocolMessageType getType() {
        return ApduProtocolMessageType.INIT_CHANNEL;
    }
}
