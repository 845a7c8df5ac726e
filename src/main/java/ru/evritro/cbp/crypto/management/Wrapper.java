/*
 * Two-way transform between an object and its byte encoding, where either direction may throw
 * CryptoException.
 */
package ru.evritro.cbp.crypto.management;

import ru.evritro.cbp.crypto.CryptoException;

public interface Wrapper<T> {
	public byte[] wrap(T object) throws CryptoException;
	public T unwrap(byte[] data) throws CryptoException;
}
