/*
 * Base for PIN block wrappers that fixes the shared 16-nibble layout: the format at nibble 0, the
 * PIN length at nibble 1 and the PIN digits from nibble 2.
 */
package ru.evritro.cbp.crypto.management.pin;

import ru.evritro.cbp.crypto.management.Wrapper;

public abstract class PinWrapper implements Wrapper<String> {

	protected static final int MIN_PIN_SIZE = 4;
	protected static final int PIN_BLOCK_SIZE = 16;

	protected static final int PIN_BEGIN_INDEX = 2;
	protected static final int PIN_SIZE_BEGIN_INDEX = 1;
	protected static final int PIN_SIZE_END_INDEX = 2;

	protected PinWrapper() {
	}

	/**
	 * Throws IllegalArgumentException carrying the hex block when the first nibble is not the
	 * format or the length nibble is below 4.
	 */
	protected void assertFormatPinBlock(String dataAsHexString, String format) {
		if (!dataAsHexString.startsWith(format)
				|| extractPinSize(dataAsHexString) < MIN_PIN_SIZE) {
			throw new IllegalArgumentException(dataAsHexString);
		}
	}

	public abstract String getFormatName();

	/**
	 * The length nibble is parsed as hex, so A..C stand for 10 to 12 digits.
	 */
	protected int extractPinSize(String dataAsHexString) {
		String pinSizeAsHexString = dataAsHexString.substring(PIN_SIZE_BEGIN_INDEX, PIN_SIZE_END_INDEX);

		return Integer.parseInt(pinSizeAsHexString, 16);
	}
}
