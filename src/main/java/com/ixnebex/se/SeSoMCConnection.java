/*
 * Stream-style channel to a secure element: open it, exchange APDUs, then close it.
 */
package com.ixnebex.se;

import java.io.IOException;

public interface SeSoMCConnection {
	public void open() throws IOException;

	public byte[] transmit(byte[] apdu) throws IOException;

	public void close() throws IOException;
}
