/*
 * Protects message bytes with AES in CTR mode under keyEnc. It then adds an AES MAC under keyMac
 * over the ciphertext padded to 16-byte blocks, cut to 8 bytes and appended. unwrap reverses this
 * and checks the tag before it decrypts. The starting variable set through setSv supplies the CTR
 * input for both directions, so it must be set before either call, or sv.getBytes() throws
 * NullPointerException.
 */
package ru.evritro.cbp.crypto.management.remote;

import java.security.MessageDigest;
import java.util.Arrays;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.evritro.cbp.crypto.CipherTransformation;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.CryptoKey;
import ru.evritro.cbp.crypto.PaddingMode;
import ru.evritro.cbp.crypto.SignTransformation;
import ru.evritro.cbp.crypto.management.Wrapper;
import ru.evritro.cbp.crypto.parameters.CryptoParameters;

public final class MessageWrapper implements Wrapper<byte[]> {
	/**
	 * Tag length kept on the wire; the MAC output is cut to this size.
	 */
	final static int MAC_SESSION_SIZE = 8;
	/**
	 * Block size for the padding applied before the MAC is computed.
	 */
	final static int MAC_SIZE = 16;

	private Crypto crypto;
	private CryptoKey keyEnc;
	private CryptoKey keyMac;
	private PaddingMode paddingMode;
	private StartingVariable sv;

	private MessageWrapper(Crypto crypto, CryptoKey keyEnc,
			CryptoKey keyMac, PaddingMode paddingMode) {
		this.crypto = crypto;
		this.keyEnc = keyEnc;
		this.keyMac = keyMac;
		this.paddingMode = paddingMode;
	}

	public final static MessageWrapper createInstance(Crypto crypto,
			CryptoKey keyEnc, CryptoKey keyMac) {
		return new MessageWrapper(crypto, keyEnc, keyMac, PaddingMode.NONE);
	}

	public final static MessageWrapper createInstance(Crypto crypto,
			CryptoKey keyEnc, CryptoKey keyMac, PaddingMode paddingMode) {
		return new MessageWrapper(crypto, keyEnc, keyMac, paddingMode);
	}

	public final PaddingMode getPaddingMode() {
		return paddingMode;
	}

	public final StartingVariable getSv() {
		return sv;
	}

	public final void setSv(StartingVariable sv) {
		this.sv = sv;
	}

	@Override
	public final byte[] unwrap(byte[] data) throws CryptoException {
		// For 40 bytes in, the first 32 are ciphertext and the last 8 are the tag; input under 8
		// bytes makes copyOf throw NegativeArraySizeException.
		byte[] receivedCiphertext = Arrays.copyOf(data, data.length - MAC_SESSION_SIZE);
		
		byte[] receivedMAC = Arrays.copyOfRange(data, data.length - MAC_SESSION_SIZE, data.length);
		
		// Create padded MAC
		byte[] chipherText = ByteArrayUtils.padISO9797_1_2(receivedCiphertext, MAC_SIZE); 
		
		// The MAC covers the ciphertext rather than the plaintext, so it can be checked before
		// anything is decrypted.
		byte[] producedMAC = crypto.calculateSignature(SignTransformation.AES_MAC, chipherText,
		 		new CryptoParameters().putParam(CryptoKey.class, keyMac));

		// Start check MAC
		producedMAC = Arrays.copyOf(producedMAC, MAC_SESSION_SIZE);

		// A tag mismatch throws before any decryption, so a tampered message yields no plaintext.
		if(!MessageDigest.isEqual(producedMAC, receivedMAC))
		{
			throw new CryptoException("Wrong MAC");
		}
		//End check MAC
		
		
		// Start decrypt text
		byte[] decryptedText = crypto.decrypt(CipherTransformation.AES_CTR,
			   paddingMode, receivedCiphertext,
				new CryptoParameters().putParam(CryptoKey.class, keyEnc).putParam(
						byte[].class, sv.getBytes()));
		//End decrypt text
		
		return decryptedText;
	}
	
	@Override
	public final byte[] wrap(byte[] decryptedData) throws CryptoException {
		// Start encrypt text
		byte[] encryptedData = crypto.encrypt(CipherTransformation.AES_CTR, paddingMode,
				decryptedData, new CryptoParameters().putParam(CryptoKey.class,
						keyEnc).putParam(byte[].class, sv.getBytes()));
		// End encrypt text
		
		// Start create MAC for encrypted text
		//PAD before MAC
		byte[] chipherText = ByteArrayUtils.padISO9797_1_2(encryptedData, MAC_SIZE);
			
		// Uses the same padding, key and truncation as unwrap, so the peer recomputes an identical
		// tag.
		byte[] producedMAC = crypto.calculateSignature(SignTransformation.AES_MAC, chipherText,
				new CryptoParameters().putParam(CryptoKey.class, keyMac));
		
		producedMAC = Arrays.copyOf(producedMAC, MAC_SESSION_SIZE);		
		// End create MAC for encrypted text

		
		// Merge the encrypted text with MAC.
		byte[] result = ByteArrayUtils.concat(encryptedData, producedMAC);

		// The output length is the ciphertext length plus 8.
		return result;
	}	 
}
