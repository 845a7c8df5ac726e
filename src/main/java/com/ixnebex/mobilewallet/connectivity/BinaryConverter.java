/*
 * Converts binary protocol messages to bytes for sending, and back from a response stream.
 */
package com.ixnebex.mobilewallet.connectivity;

import java.io.InputStream;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;

public interface BinaryConverter {

    byte[] encode(BinaryProtocolMessage request);

    BinaryProtocolMessage decode(final InputStream responseStream);
}
