package ru.telvilor.innovation.tsm.backend.api.model.client;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * The server's answer to an event channel InitChannelRequest.
 */
public class InitChannelResponse implements EventProtocolMessage {

    @Override
    public ProtocolMessageType getType() {
        return EventProtocolMessageType.INIT_CHANNEL_RESP;
    }
}
