/*
 * Sends one command over an open channel and returns the response bytes.
 */
package com.ixnebex.se;

public interface SeConnection {
	public byte[] transmit(byte[] request) throws Exception;
}
