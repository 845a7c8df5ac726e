package ru.evritro.cbp.crypto;

import ru.evritro.cbp.crypto.parameters.CryptoParameters;

/**
 * Provider of all cryptographic operations; every failure is reported as CryptoException. Callers
 * here pass the key under CryptoKey.class and the CTR starting value under byte[].class.
 * ISO9564Format3 treats generateRandomInteger(6) as returning 0..5. The wrappers truncate the
 * output of calculateSignature themselves.
 */
public interface Crypto {
	/**
	 * Generate array of random numbers of the specified size
	 * @param size
	 */
	public abstract byte[] generateRandomArray(final int size)
			throws CryptoException;

	/**
	 * Generate random number less than specified boundary
	 * @param boundary
	 */
	public abstract int generateRandomInteger(final int boundary)
			throws CryptoException;

	/**
	 * Encrypt using specified parameters
	 * @param cipherTransformation
	 * @param paddingMode
	 * @param data
	 * @param cryptoParameters
	 */
	public abstract byte[] encrypt(
			final CipherTransformation cipherTransformation,
			final PaddingMode paddingMode, final byte[] data,
			final CryptoParameters cryptoParameters) throws CryptoException;

	/**
	 * Decrypt using specified parameters
	 * @param cipherTransformation
	 * @param paddingMode
	 * @param data
	 * @param cryptoParameters
	 */
	public abstract byte[] decrypt(
			final CipherTransformation cipherTransformation,
			final PaddingMode paddingMode, final byte[] data,
			final CryptoParameters cryptoParameters) throws CryptoException;

	/**
	 * Create a signature for a given data using specified parameters
	 * @param signTransformation
	 * @param data
	 * @param cryptoParameters
	 */
	public abstract byte[] calculateSignature(
			final SignTransformation signTransformation, final byte[] data,
			final CryptoParameters cryptoParameters) throws CryptoException;

	/**
	 * Verify signature of given data using specified parameters
	 * @param signTransformation
	 * @param data
	 * @param signature
	 * @param cryptoParameters
	 */
	public abstract boolean verifySignature(
			final SignTransformation signTransformation, final byte[] data,
			final byte[] signature, final CryptoParameters cryptoParameters)
			throws CryptoException;

	/**
	 * Create hash value of the given data using specified parameters
	 * @param shaTransformation
	 * @param data
	 */
	public abstract byte[] calculateSHA(final SHAType shaTransformation,
			final byte[] data) throws CryptoException;

}
