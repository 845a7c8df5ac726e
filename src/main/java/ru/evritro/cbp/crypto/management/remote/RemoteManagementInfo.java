/*
 * Fixed 3-byte remote management info: createInstance uses the default bytes and valueOf accepts
 * exactly 3. The bytes are cloned on the way in and on the way out, so callers cannot alter the
 * held value.
 */
package ru.evritro.cbp.crypto.management.remote;

import ru.evritro.cbp.crypto.BytesHolder;

public final class RemoteManagementInfo implements BytesHolder {

	public static final int REMOTE_MANAGEMENT_INFO_SIZE = 3;
	private static final byte[] DEFAULT_DATA = new byte[] { 0x20, 0x00, 0x00 };

	private byte[] bytes;

	private RemoteManagementInfo(byte[] data) {
		this.bytes = data.clone();
	}

	public final static RemoteManagementInfo createInstance() {
		return new RemoteManagementInfo(DEFAULT_DATA);
	}

	public final static RemoteManagementInfo valueOf(byte[] RemoteManagementInfo)
	{
		// Null input throws NullPointerException here; any length other than 3 throws
		// IllegalArgumentException.
		if (RemoteManagementInfo.length != REMOTE_MANAGEMENT_INFO_SIZE)
			throw new IllegalArgumentException();

		return new RemoteManagementInfo(RemoteManagementInfo);
	}

	@Override
	public final byte[] getBytes() {
		return bytes.clone();
	}
}
