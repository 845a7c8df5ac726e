/*
 * Converts an RNSMsg to and from a 54-byte message. The message holds the 14-byte RNSMsgID in
 * clear, then the remote management info and session id encrypted with AES ECB under mkConf
 * without padding. After that comes an 8-byte AES MAC under mkMac over that ciphertext, padded to
 * 16-byte blocks. unwrap checks the length, then the MAC, and decrypts only after the MAC matches.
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

public class RNSMsgWrapper implements Wrapper<RNSMsg> {
	/**
	 * Block size for the padding applied before the MAC.
	 */
	private static final int BLOCK_LENGTH = 16;
	/**
	 * Tag length kept after the MAC output is cut.
	 */
	private static final int MAC_LENGTH = 8;


	private Crypto crypto;
	private CryptoKey mkConf;
	private CryptoKey mkMac;

	private RNSMsgWrapper(Crypto crypto, CryptoKey mkConf, CryptoKey mkMac) {
		this.crypto = crypto;
		this.mkConf = mkConf;
		this.mkMac = mkMac;
	}

	public static RNSMsgWrapper createInstance(Crypto crypto, CryptoKey mkConf,
			CryptoKey mkMac)
	{
		return new RNSMsgWrapper(crypto, mkConf, mkMac);
	}

	@Override
	public RNSMsg unwrap(byte[] wrappedData) throws CryptoException {
		// Null or any length other than 54 throws IllegalArgumentException before any crypto work.
		if (wrappedData == null || wrappedData.length != RNSMsg.RNS_MSG_SIZE) {
			throw new IllegalArgumentException("Wrong wrappedData length");
		}

		
		//Extract 14 bytes for RNS_MSG_ID
		RNSMsgID rnsMsgID = RNSMsgID.valueOf(Arrays.copyOfRange(wrappedData, 0, RNSMsgID.RNS_MSG_ID_SIZE+RNSMsgID.TIMSTAMP_SIZE));
		
		// Bytes 14 to 45: the 32-byte ciphertext between the ID and the tag.
		byte[] ciphertext = Arrays.copyOfRange(wrappedData, RNSMsgID.RNS_MSG_ID_SIZE+RNSMsgID.TIMSTAMP_SIZE,
				wrappedData.length - MAC_LENGTH);
		// Bytes 46 to 53: the received 8-byte tag.
		byte[] receivedCMAC = Arrays.copyOfRange(wrappedData,
				wrappedData.length - MAC_LENGTH, wrappedData.length);
 
		// Create padded MAC
		byte[] chipherText = ByteArrayUtils.padISO9797_1_2(ciphertext, BLOCK_LENGTH);			

		// Verify CMAC over the padded ciphertext, k=MKMAC
		byte[] cMAC = crypto.calculateSignature(SignTransformation.AES_MAC,
				chipherText, new CryptoParameters().putParam(CryptoKey.class, mkMac));

		// A mismatch throws CryptoException before mkConf is used.
		if (!MessageDigest.isEqual(receivedCMAC, Arrays.copyOf(cMAC, MAC_LENGTH))) {
			throw new CryptoException("Wrong MAC");
		}

		// Start decrypt text
		byte[] decryptedText = crypto.decrypt(CipherTransformation.AES_ECB,
				PaddingMode.NONE, ciphertext, new CryptoParameters().putParam(
						CryptoKey.class, mkConf));
		// End decrypt text

		RemoteManagementInfo remoteManagementInfo = RemoteManagementInfo.valueOf(Arrays
				.copyOfRange(decryptedText, 0, 3));

		// After the 3-byte info, the remaining 29 of the 32 decrypted bytes form the session id.
		SessionId sessionId = SessionId.valueOf(Arrays
				.copyOfRange(decryptedText, 3, decryptedText.length));

		return new RNSMsg(rnsMsgID, remoteManagementInfo, sessionId);
	}

	@Override
	public byte[] wrap(RNSMsg object) throws CryptoException {
		// For unwrap to accept the result, the info plus the session id must total 32 bytes, since
		// ECB without padding keeps the length and 14 + 32 + 8 = 54.
		byte[] plaintext = ByteArrayUtils.concat(object.getRemoteManagementInfo().getBytes(),
				object.getSessionId().getBytes());

		// Encrypt the plaintext, k=MKCONF
		byte[] ciphertext = crypto.encrypt(CipherTransformation.AES_ECB,
				PaddingMode.NONE, plaintext, new CryptoParameters().putParam(
						CryptoKey.class, mkConf));

		// Create padded MAC
		byte[] chipherText = ByteArrayUtils.padISO9797_1_2(ciphertext, BLOCK_LENGTH);

		// Create CMAC over the padded ciphertext, k=MKMAC
		byte[] cMAC = crypto.calculateSignature(SignTransformation.AES_MAC,
				chipherText, new CryptoParameters().putParam(CryptoKey.class,
						mkMac));

		cMAC = Arrays.copyOf(cMAC, MAC_LENGTH);

		byte[] ciphertextMacSection = ByteArrayUtils
				.concat(ciphertext, cMAC); 

		// The ID goes first and in clear, which is where unwrap reads it.
		byte[] msgWrapped = ByteArrayUtils.concat(object.getRnsMsgID().getBytes(),
				ciphertextMacSection);

		return msgWrapped;
	}
}
