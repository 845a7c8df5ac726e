package ru.telvilor.innovation.tsm.backend.api.model.se;

import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * Message types of the APDU channel. The client sends INIT_CHANNEL and returns each SCRIPT with
 * its responses filled in; the server sends INIT_CHANNEL_RESP, SCRIPT and CLOSE_CHANNEL.
 */
public enum ApduProtocolMessageType implements ProtocolMessageType {
    INIT_CHANNEL((byte) 1),
    INIT_CHANNEL_RESP((byte) 2),
    SCRIPT((byte) 3),
    CLOSE_CHANNEL((byte) 4);

    private final byte code;

    ApduProtocolMessageType(byte code) {
        this.code = code;
    }

    /**
     * Unknown codes throw IllegalArgumentException, never return null.
     */
    public static ApduProtocolMessageType find(byte code) {
        for (ApduProtocolMessageType type : values()) {
            if (type.code == code) return type;
        }
        throw new IllegalArgumentException("Invalid ApduProtocolMessageType code: " + code);
    }

    @Override
    public byte getCode() {
        return code;
    }
}
