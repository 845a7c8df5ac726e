/*
 * Format 3 PIN block: the same PAN XOR and layout as format 0, with format nibble 3 and random A
 * to F padding drawn through the supplied Crypto.
 */
package ru.evritro.cbp.crypto.management.pin;

import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;

public final class ISO9564Format3 extends ISO9564Format0 {
	private static final String ISO_PIN_BLOCK_FORMAT = "3";
	private Crypto crypto;

	ISO9564Format3(Crypto crypto) {
		this.crypto = crypto;
	}

	@Override
	protected final String fill(String pinAsHexString) throws CryptoException {
		String dst = pinAsHexString;

		// Pad with random nibbles in range A..F
		for (int i = dst.length(); i < PIN_BLOCK_SIZE; i++) {
			// A draw of 2 becomes 12, written as the nibble C.
			int position = crypto.generateRandomInteger(6) + 10;
			dst += String.format("%X", position);
		}

		return dst;
	}

	@Override
	public final String getFormatName() {
		return ISO_PIN_BLOCK_FORMAT;
	}
}
