/*
 * Derives a mobile session key by signing the derivation data with AES_HMAC_SHA256 under the key
 * set through setKey, then keeping the first 16 bytes. setKey must run before derive, because the
 * constructor leaves the key null.
 */
package ru.evritro.cbp.crypto.management.remote;

import java.util.Arrays;

import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.CryptoKey;
import ru.evritro.cbp.crypto.SignTransformation;
import ru.evritro.cbp.crypto.parameters.CryptoParameters;

public final class MobileSessionKeyDeriver {
	private Crypto crypto;
	private CryptoKey key;
	
	private MobileSessionKeyDeriver(Crypto crypto) {
		this.crypto = crypto;
	}
	
	public final static MobileSessionKeyDeriver createInstance(Crypto crypto) {	
		return new MobileSessionKeyDeriver(crypto);
	}

	public final byte[] derive(final byte[] derivationData) throws CryptoException {
		byte[] derivedMobileSessionKey = crypto.calculateSignature(SignTransformation.AES_HMAC_SHA256, derivationData,
				new CryptoParameters().putParam(CryptoKey.class, key));
		
		// copyOf trims a longer signature and would zero-pad a shorter one to 16 bytes.
		derivedMobileSessionKey = Arrays.copyOf(derivedMobileSessionKey, 16);
		return derivedMobileSessionKey;
	}
	
	public final CryptoKey getKey() {
		return key;
	}
	
	public final void setKey(CryptoKey key) {
		this.key = key;
	}
}
