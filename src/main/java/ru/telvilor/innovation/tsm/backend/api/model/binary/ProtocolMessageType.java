package ru.telvilor.innovation.tsm.backend.api.model.binary;

/**
 * The type of a socket message; its code is the first byte of the encoded message.
 */
public interface ProtocolMessageType {

    byte getCode();
}
