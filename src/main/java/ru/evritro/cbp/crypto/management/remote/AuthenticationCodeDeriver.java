/*
 * Derives an authentication code as the SHA-256 digest of the remote management info, mobile
 * public key and otc bytes, joined in that order, using the supplied Crypto.
 */
package ru.evritro.cbp.crypto.management.remote;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.evritro.cbp.crypto.BytesHolder;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.SHAType;

public final class AuthenticationCodeDeriver {
	private Crypto crypto;

	private AuthenticationCodeDeriver(Crypto crypto) {
		this.crypto = crypto;
	}

	public final static AuthenticationCodeDeriver createInstance(Crypto crypto) {
		return new AuthenticationCodeDeriver(crypto);
	}

	public final byte[] derive(
			final BytesHolder remoteManagementInfo,
			final BytesHolder mobilePublicKey, final BytesHolder otc)
			throws CryptoException {

		// The other side must join the parts in this same order, because any other order gives a
		// different digest.
		byte[] data = ByteArrayUtils.concat(remoteManagementInfo.getBytes(),
				mobilePublicKey.getBytes());
		data = ByteArrayUtils.concat(data, otc.getBytes());

		return crypto.calculateSHA(SHAType.SHA256, data);
	}
}
