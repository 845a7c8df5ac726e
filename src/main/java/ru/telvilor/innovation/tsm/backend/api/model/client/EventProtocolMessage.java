package ru.telvilor.innovation.tsm.backend.api.model.client;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;

/**
 * A message of the server event channel, read by EventProtocolConverter.
 */
public interface EventProtocolMessage extends BinaryProtocolMessage {
}
