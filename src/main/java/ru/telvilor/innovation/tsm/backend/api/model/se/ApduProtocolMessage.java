package ru.telvilor.innovation.tsm.backend.api.model.se;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;

/**
 * A message of the secure element APDU channel, read by ApduProtocolConverter.
 */
public interface ApduProtocolMessage extends BinaryProtocolMessage {
}
