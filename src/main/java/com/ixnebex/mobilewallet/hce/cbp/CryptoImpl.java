/*
 * Supplies the Crypto primitives the payment library calls, using Bouncy Castle low-level engines:
 * raw RSA with a CRT private key, one triple-DES block, SHA-1 and an ISO 9797-1 algorithm 3 MAC.
 * Each method builds a fresh engine, so calls share no state.
 */
package com.ixnebex.mobilewallet.hce.cbp;

import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Crypto;

public class CryptoImpl implements Crypto {
	
	@Override
	public byte[] encryptRSA(byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv, byte[] dataToSign) {
		BigInteger primeP = new BigInteger(1, p);
		BigInteger primeQ = new BigInteger(1, q);
		// Only the CRT components are supplied; the modulus is rebuilt as p times q and both
		// exponents are passed as null. BigInteger(1, bytes) reads each array as an unsigned
		// big-endian value.
		BigInteger modulus = primeP.multiply(primeQ);
		RSAPrivateCrtKeyParameters rsaPrivateCrtKeyParameters = new RSAPrivateCrtKeyParameters(modulus, 
			    null, null, primeP, primeQ,	new BigInteger(1, dp), new BigInteger(1, dq), new BigInteger(1,qInv));

		RSAEngine engine = new RSAEngine();
		engine.init(true, rsaPrivateCrtKeyParameters);
		
		// RSAEngine adds no padding, so dataToSign must already be formatted and numerically below
		// the modulus.
		return engine.processBlock(dataToSign, 0, dataToSign.length);
	}
	
	@Override
	public byte[] encryptDESede(byte[] key, byte[] dataToEncrypt) {
		DESedeEngine engineDES3 = new DESedeEngine();
		
		byte[] applicationCryptogram = new byte[engineDES3.getBlockSize()];
		
		CipherParameters cipherParams = new KeyParameter(key);
		engineDES3.init(true, cipherParams);
		// Only the first 8-byte block of dataToEncrypt is enciphered; further bytes are ignored.
		engineDES3.processBlock(dataToEncrypt, 0, applicationCryptogram, 0);
		engineDES3.reset();
		
		return applicationCryptogram;
	}

	@Override
	public byte[] computeHash(byte[] dataForHash) {
		SHA1Digest engineHash = new SHA1Digest();
		byte[] hash = new byte[engineHash.getDigestSize()];
		engineHash.update(dataForHash, 0, dataForHash.length);
		engineHash.doFinal(hash, 0);
		engineHash.reset();
		return hash;
	}

	@Override
	public byte[] computeAC(byte[] inputDataAC, byte[] sessionKey) {
		// DES retail MAC: a 16-byte session key acts as two DES keys, the data is padded with 0x80
		// then zeros to a multiple of 8, and the 8-byte MAC is the cryptogram.
		ISO9797Alg3Mac engineMAC = new ISO9797Alg3Mac(new DESEngine(), new ISO7816d4Padding());
		
		byte[] applicationCryptogram = new byte[engineMAC.getMacSize()];
		
		CipherParameters cipherParams = new KeyParameter(sessionKey);
		engineMAC.init(cipherParams);
		engineMAC.update(inputDataAC, 0, inputDataAC.length);
		engineMAC.doFinal(applicationCryptogram, 0);
		engineMAC.reset();
		
		return applicationCryptogram;
	}
}
