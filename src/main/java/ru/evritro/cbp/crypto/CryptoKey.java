/*
 * Minimal key abstraction passed through CryptoParameters, returning the raw key bytes.
 */
package ru.evritro.cbp.crypto;

public interface CryptoKey {
	public byte[] getKey();
}
