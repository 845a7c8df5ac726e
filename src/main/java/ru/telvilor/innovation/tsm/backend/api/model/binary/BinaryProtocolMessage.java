package ru.telvilor.innovation.tsm.backend.api.model.binary;

/**
 * A message of the TSM protocol. Over a socket it travels as its type code, a four-byte body
 * length and its JSON body (see AbstractProtocolConverter); over HTTP as the JSON body alone.
 */
public interface BinaryProtocolMessage {

    ProtocolMessageType getType();
}
