/*
 * Typed EVENT_CONFIRM, whose code 4 leads the encoded message; verificationUid has no setter, so
 * its value comes from the decoded body.
 */
package ru.telvilor.innovation.tsm.backend.api.model.client;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * Acknowledges a pushed event by its verification uid.
 */
public class ClientResponseConfirm implements EventProtocolMessage {

    private String verificationUid;

    public String getVerificationUid() {
        return verificationUid;
    }

    @Override
    public ProtocolMessageType getType() {
        return EventProtocolMessageType.EVENT_CONFIRM;
    }
}
