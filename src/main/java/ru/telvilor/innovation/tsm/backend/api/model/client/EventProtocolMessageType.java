package ru.telvilor.innovation.tsm.backend.api.model.client;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * Message types of the event channel. EVENT carries a VerifiableClientResponse, EVENT_CONFIRM a
 * ClientResponseConfirm.
 */
public enum EventProtocolMessageType implements ProtocolMessageType {
    INIT_CHANNEL((byte) 1),
    INIT_CHANNEL_RESP((byte) 2),
    EVENT((byte) 3),
    EVENT_CONFIRM((byte) 4);

    private final byte code;

    EventProtocolMessageType(byte code) {
        this.code = code;
    }

    /**
     * Unknown codes throw IllegalArgumentException, never return null.
     */
    public static EventProtocolMessageType find(byte code) {
        for (EventProtocolMessageType type : values()) {
            if (type.code == code) return type;
        }
        throw new IllegalArgumentException("Invalid EventProtocolMessageType code: " + code);
    }

    @Override
    public byte getCode() {
        return code;
    }
}
