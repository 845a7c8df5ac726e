/*
 * Exposes a value as raw bytes, so that derivers and wrappers can concatenate its parts.
 */
package ru.evritro.cbp.crypto;

public interface BytesHolder {
	public  byte[] getBytes();
}
