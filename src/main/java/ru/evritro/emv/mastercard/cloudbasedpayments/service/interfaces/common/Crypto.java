/*
 * Declares the cryptographic operations used by payment code: hashing, triple-DES encryption, RSA
 * encryption built from several key parts, and computeAC. Every operation except hashing may throw
 * CryptoException.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.CryptoException;

public interface Crypto
{
	public byte[] computeHash(byte[] input);
	public byte[] encryptDESede(byte[] input, byte[] key) throws CryptoException;
	public byte[] encryptRSA(final byte[] keyType, byte[] commandId, byte[] keyRSA, byte[] keyRSASecond, byte[] inputData,
			byte[] forianKey) throws CryptoException;
	public byte[] computeAC(byte[] input, byte[] key) throws CryptoException;
}
