/*
 * Builds and parses ISO 9564 format 1 PIN blocks, which use no PAN: format nibble 1, PIN length
 * nibble, PIN digits, then random decimal digits from a shared SecureRandom.
 */
package ru.evritro.cbp.crypto.management.pin;

import java.security.SecureRandom;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public final class ISO9564Format1 extends PinWrapper {
	private static final String ISO_PIN_BLOCK_FORMAT = "1";
	private static final SecureRandom RANDOM = new SecureRandom();
	                         
	ISO9564Format1() {
	}

	@Override
	public final String getFormatName() {
		return ISO_PIN_BLOCK_FORMAT;
	}

	@Override 
	public final String unwrap(byte data[]) {
		String dataAsHexString = HexString.hexify(data);
		assertFormatPinBlock(dataAsHexString, getFormatName());	

		// The block is read as it arrives, since wrap applies no XOR to undo.
		int pinSize = extractPinSize(dataAsHexString);

		return dataAsHexString.substring(PIN_BEGIN_INDEX, PIN_BEGIN_INDEX + pinSize);
	}

	@Override 
	public final byte[] wrap(String pin){
		String pinAsHexString = getFormatName() + String.format("%X", pin.length()) + pin;
		StringBuilder block = new StringBuilder(pinAsHexString);
		while (block.length() < PIN_BLOCK_SIZE) {
			// Each nextInt(10) adds one digit from 0 to 9; for PIN 1234 the prefix 141234 gets ten
			// more digits.
			block.append(RANDOM.nextInt(10));
		}

		// After the PIN, the block is filled with random decimal digits
		// and cut to 16 nibbles. No PAN is used.
		return HexString.parseHexString(block.substring(0, PIN_BLOCK_SIZE));
	}
}
