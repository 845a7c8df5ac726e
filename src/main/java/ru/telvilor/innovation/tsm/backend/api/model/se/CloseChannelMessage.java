/*
 * Server message typed CLOSE_CHANNEL, code 4 on the APDU channel; message has no setter and gets
 * its value from the decoded body.
 */
package ru.telvilor.innovation.tsm.backend.api.model.se;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * Ends the APDU channel; message says why.
 */
public class CloseChannelMessage implements ApduProtocolMessage {

    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public ProtocolMessageType getType() {
        return ApduProtocolMessageType.CLOSE_CHANNEL;
    }
}
