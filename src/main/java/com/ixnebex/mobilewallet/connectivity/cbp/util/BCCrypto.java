/*
 * Provides the wallet's cryptographic primitives behind the Crypto interface: random bytes and
 * integers, symmetric encryption and decryption, MACs and SHA-256 hashing. encrypt and decrypt
 * both go through crypt, which picks one private routine per CipherTransformation. Each routine
 * reads its key or parameters from the CryptoParameters bag, pads before encrypting and unpads
 * after decrypting with the shared pad and unpad helpers. verifySignature reuses
 * calculateSignature. Every JCE cipher is requested from the provider named "BC", so that provider
 * must be registered or the lookups fail as CryptoException. The only state kept between calls is
 * one SecureRandom.
 */
package com.ixnebex.mobilewallet.connectivity.cbp.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.cbp.crypto.CipherTransformation;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.CryptoKey;
import ru.evritro.cbp.crypto.PaddingMode;
import ru.evritro.cbp.crypto.SHAType;
import ru.evritro.cbp.crypto.SignTransformation;
import ru.evritro.cbp.crypto.parameters.CryptoParameters;

public class BCCrypto implements Crypto{
	/**
	 * Passed to every Cipher.getInstance call here; the HmacSHA256 lookup is the one that uses the
	 * default providers instead.
	 */
	private static final String PROVIDER_NAME = "BC";

	
	/**
	 * Created once in the constructor and shared by both random generators.
	 */
	private Random random;
	
	
	public BCCrypto() {
		random = new SecureRandom();
	}
	
	public byte[] generateRandomArray(int length) throws CryptoException {
		byte[] result = new byte[length];
		random.nextBytes(result);
		return result;
	}
	
	/**
	 * Returns a value from 0 up to maxValue - 1; a maxValue of zero or less makes nextInt throw
	 * IllegalArgumentException, which is not wrapped in CryptoException.
	 */
	public int generateRandomInteger(int maxValue) throws CryptoException {
		return random.nextInt(maxValue);
	}

	public byte[] decrypt(CipherTransformation algorithm,
						  PaddingMode paddingMode,
						  byte[] data,
			              CryptoParameters additionalParameters)  throws CryptoException {
		
		return crypt(Cipher.DECRYPT_MODE, algorithm, paddingMode, data, additionalParameters);
	}

	public byte[] encrypt(CipherTransformation algorithm,
						  PaddingMode paddingMode,
						  byte[] data,
			              CryptoParameters additionalParameters) throws CryptoException {

		return crypt(Cipher.ENCRYPT_MODE, algorithm, paddingMode, data, additionalParameters);
	}

	public byte[] calculateSignature(final SignTransformation algorithm,
                                     final byte[] data,
			                         final CryptoParameters additionalParameters) throws CryptoException {
		byte[] result;

		// The key must be a BytesKey; any other CryptoKey type fails this cast with
		// ClassCastException before the algorithm is even checked.
		BytesKey bytesCryptoKey = (BytesKey) additionalParameters.getParam(CryptoKey.class);
		
		switch (algorithm){
		case AES_HMAC_SHA256: {
			Mac mac = null;
			
			try {
				mac = Mac.getInstance("HmacSHA256");
			} catch (final NoSuchAlgorithmException e) {
				throw new CryptoException("Error get instance", e);
			}
		
            SecretKeySpec key = new SecretKeySpec(bytesCryptoKey.getKey(), "HmacSHA256");

			try {
				mac.init(key);
			} catch (final InvalidKeyException e) {
				throw new CryptoException("Error init instance", e);
			}
					
			result = mac.doFinal(data);
		}
		break;
		
		case AES_MAC: {
			Cipher aes = null;
			
			try {
				aes = Cipher.getInstance("AES/CBC/NoPadding", PROVIDER_NAME);
			} catch (final Exception e) {
				throw new CryptoException("Error get instance", e);
			}
			
			// AES_MAC is a CBC-MAC: CBC encryption with a zero IV and no padding, keeping only the
			// final block. Data whose length is not a multiple of 16 bytes makes doFinal throw,
			// which surfaces as "Error doFinal instance".
			int blockSize = aes.getBlockSize();
			byte [] initVector = new byte[blockSize];
			IvParameterSpec ivSpec = new IvParameterSpec(initVector);
			

            SecretKeySpec key = new SecretKeySpec(bytesCryptoKey.getKey(), "AES");
		
			try {
				aes.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			} catch (final Exception e) {
				throw new CryptoException("Error init instance", e);
			}
			
			byte [] temp;
			try {
				temp = aes.doFinal(data);
			} catch (final Exception e) {
				throw new CryptoException("Error doFinal instance", e);
			}
			
			// the MAC is the last cipher block
			result = new byte[blockSize];
			// For 32 bytes of input the ciphertext is 32 bytes and bytes 16 to 31 become the MAC.
			// Empty input gives an empty ciphertext, so the start index goes negative and
			// arraycopy throws.
			System.arraycopy(temp, temp.length - result.length, result, 0, result.length);
		}
		break;
		
		default: 
			throw new CryptoException("Not implemented: " + algorithm);
		}
		
		return result;
	}

	public boolean verifySignature(final SignTransformation algorithm,
                                   final byte[] textToSign,
                                   final byte[] signature,
                                   final CryptoParameters additionalParameters) throws CryptoException {
		
		// Verification recomputes the MAC with the same algorithm and key. A null signature yields
		// false instead of an exception, and a signature of a different length also compares as
		// false.
		final byte[] mac = calculateSignature(algorithm, textToSign, additionalParameters);
		final boolean result = signature != null && MessageDigest.isEqual(mac, signature);
		
		return result;
	}
	
	public byte[] calculateSHA(final SHAType algorithm,
                               final byte[] textForSHA) throws CryptoException {
		byte[] result = null;
		switch (algorithm) {
		case SHA256: {
			// A fresh digest per call keeps calls independent; the SHA256 result is 32 bytes, and
			// a null input fails on textForSHA.length.
			final GeneralDigest sha256 = new SHA256Digest(); 
			result = new byte[sha256.getDigestSize()];
		 
			sha256.update(textForSHA, 0, textForSHA.length);
			sha256.doFinal(result, 0);
			sha256.reset();
			}
			break;
		default: 
			throw new CryptoException("Not implemented: " + algorithm);
		}
		
		return result;
    	}

    /**
     * CONDITIONAL pads only when the length is not already a multiple of blockSize, while ALWAYS
     * pads every time. Any other mode returns the clone unchanged. For example, with blockSize 16,
     * CONDITIONAL leaves 32 bytes alone but pads 20 bytes.
     */
    private byte[] pad(PaddingMode paddingMode, int blockSize, byte[] inData) {
        byte[] result = inData.clone();;
        switch (paddingMode){
            case CONDITIONAL:
                if(inData.length % blockSize != 0) result = ByteArrayUtils.padISO9797_1_2(inData, blockSize);
                break;
            case ALWAYS:
                result = ByteArrayUtils.padISO9797_1_2(inData, blockSize);
                break;
        }
        return result;
    }

    // strips ISO 9797-1 method 2 padding; data without a 0x80 marker is left unchanged
    private byte[] unpad(PaddingMode paddingMode, byte[] inData) {
        int newLength = inData.length;
        switch (paddingMode){
            case CONDITIONAL:
            case ALWAYS:
                while(newLength > 0 && inData[newLength-1] == 0) newLength--;
                // After the trailing zeros are counted off, one 0x80 just before them is also
                // dropped. For example, 41 80 00 00 trims to the single byte 41, while 41 00 00
                // keeps all three bytes. An all-zero array runs newLength down to 0 and is then
                // restored to full length.
                if(newLength > 0 && inData[newLength-1] == (byte)0x80) newLength--;
                else newLength = inData.length;
                break;
        }
        // Other padding modes skip the switch, so decryption returns a full-length copy.
        byte[] result = Arrays.copyOf(inData, newLength);
        return result;
    }

	/**
	 * CTR needs the key as a BytesKey and takes an optional IV passed as a byte[] parameter; with
	 * no IV, init receives null parameters. Padding still rounds the plaintext to the 16-byte AES
	 * block, even though CTR with NoPadding accepts any length.
	 */
	private byte[] cryptAesCtr(int mode, PaddingMode paddingMode, byte[] dataToCrypt, final CryptoParameters additionalParameters) throws CryptoException{
		
		Cipher aes = null;
		IvParameterSpec ivSpec = null;

        BytesKey bytesCryptoKey = (BytesKey) additionalParameters.getParam(CryptoKey.class);
		SecretKeySpec key = new SecretKeySpec(bytesCryptoKey.getKey(), "AES");
		
		byte[] iv = additionalParameters.getParam(byte[].class);
		if(iv != null) {
			ivSpec = new IvParameterSpec(iv);
		}
		
		try {
			aes = Cipher.getInstance("AES/CTR/NoPadding", PROVIDER_NAME);
		} catch (final Exception e) {
			throw new CryptoException("Error get instance", e);
		}
		
		try {
			aes.init(mode, key, ivSpec);
		} catch (final Exception e) {
			throw new CryptoException("Error init instance", e);
		}
		
		byte[] temp = null;
		try {
            if(mode == Cipher.ENCRYPT_MODE) dataToCrypt = pad(paddingMode, aes.getBlockSize(), dataToCrypt);
            temp = aes.doFinal(dataToCrypt);
            if(mode == Cipher.DECRYPT_MODE) temp = unpad(paddingMode, temp);
		} catch (final Exception e) {
			throw new CryptoException("Error doFinal instance", e);
		}

		return temp;
	}
	
	
	/**
	 * CCM is built directly on BouncyCastle classes rather than through the provider, and it takes
	 * its whole setup from one CipherParameters entry instead of a BytesKey.
	 */
	private byte[] cryptAesCcm(int mode, PaddingMode paddingMode, byte[] dataToCrypt, final CryptoParameters additionalParameters) throws CryptoException{
		CCMBlockCipher ccm = new CCMBlockCipher(new AESEngine());
		CipherParameters cipherParameters = additionalParameters.getParam(CipherParameters.class);
		boolean forEncryption = mode == Cipher.ENCRYPT_MODE;
		
		try {
			ccm.init(forEncryption, cipherParameters);
		} catch (final Exception e) {
			throw new CryptoException("Error init instance", e);
		}
		
		byte[] temp = null;
		
		try {
            if(mode == Cipher.ENCRYPT_MODE) dataToCrypt = pad(paddingMode, ccm.getUnderlyingCipher().getBlockSize(), dataToCrypt);
			// processPacket handles the whole message at once. Encryption returns the ciphertext
			// with the authentication tag appended. Decryption checks the tag and throws on a
			// mismatch, which is reported as "Error processPacket instance".
			temp = ccm.processPacket(dataToCrypt, 0, dataToCrypt.length);
            if(mode == Cipher.DECRYPT_MODE) temp = unpad(paddingMode, temp);
		} catch (final Exception e) {
			throw new CryptoException("Error processPacket instance", e);
		}

		return temp;
	}
	
	private byte[] cryptAesEcb(final int mode, PaddingMode paddingMode, byte[] textToCrypt, final CryptoParameters additionalParameters) throws CryptoException {

        BytesKey bytesCryptoKey = (BytesKey) additionalParameters.getParam(CryptoKey.class);
		SecretKeySpec key = new SecretKeySpec(bytesCryptoKey.getKey(), "AES");
		
		Cipher aes = null;
		
		try {
			aes = Cipher.getInstance("AES/ECB/NoPadding", PROVIDER_NAME);
		} catch (final Exception e) {
			throw new CryptoException("Error get instance", e);
		}
		
		try {
			aes.init(mode, key);
		} catch (final Exception e) {
			throw new CryptoException("Error init instance", e);
		}
		
		byte[] temp = null;
		try {
            if(mode == Cipher.ENCRYPT_MODE) textToCrypt = pad(paddingMode, aes.getBlockSize(), textToCrypt);
			// Without padding, ECB input must be a whole number of 16-byte blocks; otherwise
			// doFinal throws and the call fails as "Error doFinal instance".
			temp = aes.doFinal(textToCrypt);
            if(mode == Cipher.DECRYPT_MODE) temp = unpad(paddingMode, temp);
		} catch (final Exception e) {
			throw new CryptoException("Error doFinal instance", e);
		}

		return temp;
	} 

	private byte[] cryptDesEdeEcb(final int mode, PaddingMode paddingMode, byte[] textToCrypt, final CryptoParameters additionalParameters) throws CryptoException {

        BytesKey bytesCryptoKey = (BytesKey) additionalParameters.getParam(CryptoKey.class);
		SecretKeySpec key = new SecretKeySpec(bytesCryptoKey.getKey(), "DESede");
		
		Cipher desede = null;
		
		try {
			desede = Cipher.getInstance("DESede/ECB/NoPadding", PROVIDER_NAME);
		} catch (final Exception e) {
			throw new CryptoException("Error get instance", e);
		}
		
		try {
			desede.init(mode, key);
		} catch (final Exception e) {
			throw new CryptoException("Error init instance", e);
		}
		
		byte[] temp = null;
		try {
            // DESede blocks are 8 bytes, half the AES size, so padding rounds to multiples of 8,
            // and unpadded input must be too.
            if(mode == Cipher.ENCRYPT_MODE) textToCrypt = pad(paddingMode, desede.getBlockSize(), textToCrypt);
            temp = desede.doFinal(textToCrypt);
            if(mode == Cipher.DECRYPT_MODE) temp = unpad(paddingMode, temp);
		} catch (final Exception e) {
			throw new CryptoException("Error doFinal instance", e);
		}

		return temp;
	} 

	private byte[] crypt(int mode,
			CipherTransformation mechanism,
			PaddingMode paddingMode,
			final byte[] textToCrypt,
			final CryptoParameters additionalParameters) throws CryptoException {
		byte[] result;

		// mode is Cipher.ENCRYPT_MODE or DECRYPT_MODE as set by the public wrappers. The helpers
		// compare it to these constants to decide between padding before the cipher call and
		// unpadding after it.
		switch(mechanism){
		case AES_CCM:
		{
			result = cryptAesCcm(mode, paddingMode, textToCrypt, additionalParameters);
		}
		break;
		
		case AES_CTR:
		{
			result = cryptAesCtr(mode, paddingMode, textToCrypt, additionalParameters);
		}
		break;
		
		case DESede_ECB: {
			result = cryptDesEdeEcb(mode, paddingMode, textToCrypt, additionalParameters);
		}
		break;

		case AES_ECB:
		{
			result = cryptAesEcb(mode, paddingMode, textToCrypt, additionalParameters);
		}
		break;
		
		default: 
			throw new CryptoException("Not implemented: " + mechanism);
		}
		return result;
	}

}
