/*
 * Static helpers for key cryptography and length-prefixed byte encoding. The AES/ECB helpers use
 * the first 16 key bytes. RSA work runs either through a JCA Cipher from the BC provider or
 * through a raw Bouncy Castle RSAEngine, and fixParity adjusts key bytes to odd parity. wrapVar,
 * unwrapVar and unwrapOffset share one length prefix: a single byte for lengths up to 127, or two
 * bytes with the top bit of the first set and a 14-bit length. extractRSAKey reads a modulus and
 * an exponent stored back to back in that format.
 */
package ru.evritro.hsm;

import android.util.Pair;

import java.math.BigInteger;
import java.security.Key;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.telvilor.innovation.tsm.smartcard.utils.ByteBuffer;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class Utils {
	
	
	/**
	 * Returns an initialised AES/ECB/NoPadding cipher keyed by bytes 0..15 of keyData; extra bytes
	 * are ignored, and fewer than 16 make SecretKeySpec throw IllegalArgumentException. Without
	 * padding, callers must feed whole 16-byte blocks.
	 */
	public static Cipher initMpaCipher(byte[] keyData, boolean ecnrypt) throws Exception {
		SecretKey keyIn = new SecretKeySpec(keyData, 0, 16, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		if (ecnrypt) {
			cipher.init(Cipher.ENCRYPT_MODE, keyIn);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, keyIn);
		}
		return cipher;
	}
	
	/**
	 * Parses the hex string and runs the bytes through the transformation named by method, taken
	 * from the BC provider, in one doFinal call; getInstance throws if that provider is not
	 * registered.
	 */
	public static byte[] processDataWithRSA(String in, Key k, String method, boolean encrypt) throws Exception {
		byte[] data = HexString.parseHexString(in);

		Cipher cipher = Cipher.getInstance(method, "BC");
		if (encrypt) {
			cipher.init(Cipher.ENCRYPT_MODE, k);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, k);
		}
		return cipher.doFinal(data);
	}
	
	/**
	 * Performs raw RSA with no padding on the whole parsed input as one block; encrypt picks the
	 * direction, and isPrivateKey only marks the key parameters.
	 */
	public static byte[] processDataWithRSA(String in, BigInteger modulus, BigInteger exponent, boolean encrypt, boolean isPrivateKey) {
        RSAEngine cipher = new RSAEngine();
        byte[] data = HexString.parseHexString(in);
        cipher.init(encrypt, new RSAKeyParameters(isPrivateKey, modulus, exponent));
        return cipher.processBlock(data, 0, data.length);
	}
	
	
	/**
	 * Encrypts or decrypts data with AES/ECB without padding,
	 * using the first 16 bytes of the key.
	 *  
	 * @param mkConf data to process
	 * @param key AES key bytes
	 * @param encrypt encrypt flag
	 * @return processed data 
	 */
	public static byte[] processDataWithAes(byte[] mkConf, byte[] key, boolean encrypt) throws Exception {
		// Same key handling as initMpaCipher, with all the data processed at once; its length must
		// be a multiple of 16 because no padding is applied.
		SecretKey keyIn = new SecretKeySpec(key, 0, 16, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		if (encrypt) {
			cipher.init(Cipher.ENCRYPT_MODE, keyIn);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, keyIn);
		}
		return cipher.doFinal(mkConf);
	}
	
	/**
	 * Creates an RSAPublicKey implementation for the crypto engine.
	 * In fact public key for RSA is a tuple (Modulo, public exponent),
	 * so we need only RSAPublicKeySpec implementation.
	 * 
	 * @param pubkey RSA public key spec
	 * @param method algorithm name
	 * @return RSAPublicKey key for BC provider (crypto engine)
	 */
	public static RSAPublicKey extractRSAPublicKey(final RSAPublicKeySpec pubkey, final String method) {
		// The anonymous key exposes only the modulus, the exponent and the algorithm name;
		// getFormat and getEncoded return null, so no encoded form is available.
		return new RSAPublicKey() {
			private static final long serialVersionUID = 4353802352294149313L;
			@Override
			public BigInteger getModulus() {
				return pubkey.getModulus();
			}
			@Override
			public BigInteger getPublicExponent() {
				return pubkey.getPublicExponent();
			}
			@Override
			public String getAlgorithm() {
				return method;
			}
			@Override
			public String getFormat() {
				return null;
			}
			@Override
			public byte[] getEncoded() {
				return null;
			}
		};
	}
	
	/**
	 * Expects two length-prefixed fields starting at offset 0, the modulus first; both are read as
	 * unsigned big-endian magnitudes, so a leading byte of 0x80 or more never gives a negative
	 * value.
	 */
	public static Pair<BigInteger, BigInteger> extractRSAKey(byte[] publicKeyBytes) {
		int pointer = 0;
		
		byte[] modulusBytes = Utils.unwrapVar(publicKeyBytes, pointer);
        BigInteger modulus = new BigInteger(1, modulusBytes);
        // For a 128-byte modulus the prefix takes two bytes, so the exponent starts at 0 + 128 + 2
        // = 130.
        pointer = Utils.unwrapOffset(modulusBytes, pointer);
        
        byte[] exponentBytes = Utils.unwrapVar(publicKeyBytes, pointer);
        BigInteger exponent = new BigInteger(1, exponentBytes);

        return new Pair<BigInteger, BigInteger>(modulus, exponent);
	}
	
	public static RSAPublicKey extractRSAPublicKey(final byte[] publicKeyBytes, final String method) {
		
        final Pair<BigInteger,BigInteger> rsaPair = extractRSAKey(publicKeyBytes);
        
		// Same anonymous key shape as the spec-based overload, with the modulus and exponent
		// parsed once, when this method runs.
		return new RSAPublicKey() {
			private static final long serialVersionUID = 4353802352294149313L;
			@Override
			public BigInteger getModulus() {
				return rsaPair.first;
			}
			@Override
			public BigInteger getPublicExponent() {
				return rsaPair.second;
			}
			@Override
			public String getAlgorithm() {
				return method;
			}
			@Override
			public String getFormat() {
				return null;
			}
			@Override
			public byte[] getEncoded() {
				return null;
			}
		};
	}
	
	/**
	 * Gives every byte odd parity, in place, by counting its set bits and flipping bit 0 when the
	 * count is even. For example, 0x00 becomes 0x01, 0x03 (two bits) becomes 0x02, and 0x01 stays
	 * as it is.
	 */
	public static void fixParity(byte[] key) {
		int bb, cb, lb;
		
		for(lb = 0; lb < key.length; lb++) {
			for(cb = 0, bb = 1; bb < 256; bb *= 2) {
				if((key[lb] & bb) != 0) {
					cb++;
				}
			}
			
			if((cb & 1) == 0) {
				key[lb] ^= 1;
			}
		}
	}
	
	
    public static byte[] wrapVar(byte[] value) {
    	// Null is encoded as an empty value, which gives the single prefix byte 0x00.
    	if (value == null) {
    		value  = new byte[] {};
    	}
		byte[] tag = null;
		// Lengths 0..127 fit one prefix byte with the top bit clear, which is how unwrapVar tells
		// this form apart; a 5-byte value gets the prefix 0x05.
		if (value.length<=MAX_SHORT_LENGTH) {
			tag = new ByteBuffer().append((byte) value.length).getBytes();
		} else if (MAX_SHORT_LENGTH<value.length && value.length<=MAX_LENGTH_2) {
			// Lengths 128..16383 are written as a 16-bit short with the flag ORed into the first
			// byte; 16383 uses only the low 14 bits, so the flag never overlaps the length.
			tag = ByteArrayUtils.toByteArray((short) value.length);
			tag[0] = (byte) (tag[0] | MASK_LENGTH_2);
        } else {
        	throw new IllegalArgumentException(String.format("data.length must be less or equal %d", MAX_LENGTH_2));
        }
		return new ByteBuffer().append(tag).append(value).getBytes();
	}
    
    /**
     * Writes only a single length byte with no flag, so its output matches wrapVar only for
     * lengths up to 127.
     */
    public static byte[] wrapVarOld(byte[] value) {
    	if (value == null) {
    		value  = new byte[] {};
    	}
    	return new ByteBuffer().append((byte) value.length)
    			.append(value).getBytes();
	}

	/**
	 * Returns a copy of the value bytes that follow the prefix at offset; it tracks no position,
	 * so callers use unwrapOffset to move to the next field.
	 */
	public static byte[] unwrapVar(byte[] value, int offset) {
    	int size;
    	int pos = offset;
		if (((value[pos] & MASK_LENGTH_2))==0) {
			// The flag bit is clear here, so the signed byte is already in 0..127.
			size = value[pos++];
		} else {
    		// The two pos++ consume both prefix bytes, and masking with 0x3fff removes the flag
    		// bit to leave the 14-bit length.
    		size = ByteArrayUtils.toShort(value[pos++], value[pos++])&0x3fff;
    		
    	}
		
    	// Arrays.copyOfRange pads with zeros if pos + size runs past the end of the array.
    	return Arrays.copyOfRange(value, pos, pos+size);
    }
	
     /**
      * Works out the offset just past a field from the unwrapped value: one prefix byte for values
      * of at most 127 bytes, two otherwise, matching the choice wrapVar makes.
      */
     public static int unwrapOffset(byte[] value, int offset) {
    	int add = 1;
    	if (MAX_LENGTH_1 < value.length) {
    		add += 1;
		}
    	return value.length + offset + add;
    }

	/**
	 * Returns a fresh array, so later changes to either array do not affect the other; null
	 * becomes an empty array.
	 */
	public static byte[] copyBytes(byte[] bytes) {
		byte[] result;
		if (bytes == null) {
			result = new byte[]{};
		} else {
			int len = bytes.length;
			result = new byte[len];
			System.arraycopy(bytes, 0, result, 0, len);
			
		}
		return result;
	}
    
	/**
	 * Largest length that fits the one-byte prefix.
	 */
	private final static int MAX_SHORT_LENGTH = 0x7F;
	private final static int MAX_LENGTH_1 = 0x7F;
	/**
	 * Largest length in the two-byte prefix: 14 bits remain after the flag.
	 */
	private final static int MAX_LENGTH_2 = 0x3FFF;
	/**
	 * Top bit of the first prefix byte, set only in the two-byte form.
	 */
	private final static byte MASK_LENGTH_2 = (byte) (0x01<<7);
}
