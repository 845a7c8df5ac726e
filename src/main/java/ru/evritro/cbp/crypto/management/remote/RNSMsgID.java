/*
 * Message identifier made of 10 random bytes followed by a 4-byte timestamp in seconds. generate
 * fills both from the Crypto random source and the current clock. valueOf parses them from the
 * first 14 bytes of a buffer, and getBytes rebuilds that 14-byte form.
 */
package ru.evritro.cbp.crypto.management.remote;

import java.util.Arrays;
import java.util.Date;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.evritro.cbp.crypto.BytesHolder;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;

public class RNSMsgID implements BytesHolder {
	public static final int RNS_MSG_ID_SIZE = 10; 
	public static final int TIMSTAMP_SIZE = 4; 

	private Crypto crypto;

	byte[] randomArray;
	int timestamp;

	/**
	 * Leaves both fields unset; only the static generate uses it, and it fills them at once.
	 */
	private RNSMsgID(Crypto crypto) {
		this.crypto = crypto;
	}

	public RNSMsgID(byte[] randomArray, int timestamp) {
		super();
		this.randomArray = randomArray;
		this.timestamp = timestamp;
	} 

	public final static RNSMsgID generate(Crypto crypto) throws CryptoException { 
		RNSMsgID rnsMsgID = new RNSMsgID(crypto);
		rnsMsgID.generate();
		return rnsMsgID;
	}

	private void generate() throws CryptoException {
		// The (int) cast keeps the low 32 bits of the epoch second count.
		timestamp = (int) (new Date().getTime() / 1000);
		randomArray = crypto.generateRandomArray(RNS_MSG_ID_SIZE);
	}

	public static RNSMsgID valueOf(byte[] rnsMsgIDBytes) {
		if (rnsMsgIDBytes == null
				|| rnsMsgIDBytes.length < (RNS_MSG_ID_SIZE + TIMSTAMP_SIZE)) {
			throw new IllegalArgumentException("Wrong data length");
		}

		byte[] _randomArray = Arrays.copyOf(rnsMsgIDBytes, RNS_MSG_ID_SIZE);
		int _timestamp = ByteArrayUtils.toInt(Arrays.copyOfRange(
				rnsMsgIDBytes, RNS_MSG_ID_SIZE, RNS_MSG_ID_SIZE
						+ TIMSTAMP_SIZE));

		return new RNSMsgID(_randomArray, _timestamp);
	}

	@Override
	public byte[] getBytes() {
		byte[] timestampArray = ByteArrayUtils.toByteArray(timestamp);
		return ByteArrayUtils.concat(randomArray, timestampArray);
	}

	public byte[] getRandomArray() {
		return randomArray;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public Date getTimestampAsDate() {
		Date date = new Date();
		// The long literal keeps the product from overflowing int: 3,000,000 seconds times 1000 is
		// 3,000,000,000, above Integer.MAX_VALUE.
		date.setTime(timestamp*1000l);
		return date;
	}
}
