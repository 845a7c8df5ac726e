/*
 * Static factory for the three PIN block wrappers, whose constructors are package-private; only
 * format 3 needs a Crypto, for its random padding.
 */
package ru.evritro.cbp.crypto.management.pin;

import ru.evritro.cbp.crypto.Crypto;

public final class PinWrapperFactory {

	private PinWrapperFactory() {
		throw new AssertionError();
	}

	public static ISO9564Format0 createISO9564Format0() {
		return new ISO9564Format0();
	}

	public static ISO9564Format1 createISO9564Format1() {
		return new ISO9564Format1();
	}

	public static ISO9564Format3 createISO9564Format3(Crypto crypto) {
		return new ISO9564Format3(crypto);
	}
}
