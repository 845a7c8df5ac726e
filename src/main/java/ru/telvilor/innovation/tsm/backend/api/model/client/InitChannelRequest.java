/*
 * Carries no fields; only its INIT_CHANNEL type, code 1 on the event channel, tells the server
 * anything.
 */
package ru.telvilor.innovation.tsm.backend.api.model.client;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * Opens the event channel.
 */
public class InitChannelRequest implements EventProtocolMessage {

    @Override
    public ProtocolMessageType getType() {
        return EventProtocolMessageType.INIT_CHANNEL;
    }
}
