/*
 * Rejects the SeSoMCConnection interface outright. The constructor and every method throw
 * IllegalStateException, so no instance can be created and callers must catch that exception.
 */
package com.ixnebex.se;

import android.content.Context;

import java.io.IOException;

public class SeSoMCConnectionImpl implements SeSoMCConnection {
	public SeSoMCConnectionImpl(Context context) {
		throw new IllegalStateException("api not supported");
	}

	@Override
	public void open() throws IOException {
		throw new IllegalStateException("api not supported");
	}

	@Override
	public byte[] transmit(byte[] apdu) throws IOException {
		throw new IllegalStateException("api not supported");
	}

	@Override
	public void close() throws IOException {
		throw new IllegalStateException("api not supported");
	}
}
