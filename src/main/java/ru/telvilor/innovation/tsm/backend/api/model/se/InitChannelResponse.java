package ru.telvilor.innovation.tsm.backend.api.model.se;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * The server's answer to an APDU channel InitChannelRequest. Only ACCEPTED lets scripts follow.
 */
public class InitChannelResponse implements ApduProtocolMessage {

    public enum InitStatus {
        ACCEPTED,
        REJECTED
    }

    private InitStatus initStatus;

    public InitStatus getInitStatus() {
        return initStatus;
    }

    @Override
    public ProtocolMessageType getType() {
        return ApduProtocolMessageType.INIT_CHANNEL_RESP;
    }
}
