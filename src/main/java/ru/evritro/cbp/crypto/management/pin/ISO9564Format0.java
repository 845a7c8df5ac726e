/*
 * Builds and parses ISO 9564 format 0 PIN blocks: a format nibble, a PIN length nibble, the PIN
 * digits and padding, 16 nibbles in all, XORed with a block built from the PAN. setPan must run
 * before wrap or unwrap. Subclasses change only the padding through fill and the format nibble
 * through getFormatName.
 */
package ru.evritro.cbp.crypto.management.pin;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.cbp.crypto.CryptoException;

public class ISO9564Format0 extends PinWrapper {
	protected static final String PAN_START = "0000";
	protected static final int PAN_RIGHT_PART_SIZE = 12;
	private static final String ISO_PIN_BLOCK_FORMAT = "0";

	private String pan;

	ISO9564Format0() {
	}

	protected String fill(String pinAsHexString) throws CryptoException {
		String dst = pinAsHexString;

		// Pad with 'F' nibbles up to the block size
		for (int i = dst.length(); i < PIN_BLOCK_SIZE; i++) {
			// %X of 15 is the single nibble F.
			dst += String.format("%X", 15);
		}

		return dst;
	}

	@Override
	public String getFormatName() {
		return ISO_PIN_BLOCK_FORMAT;
	}

	public String getPan() {
		return pan;
	}

	/**
	 * For PAN 4000001234567899 the slice is 000123456789, giving the block 0000000123456789; a PAN
	 * shorter than 13 digits makes substring throw.
	 */
	protected byte[] getPanPartBytes() {
		// 12 rightmost PAN digits excluding the check digit
		String panPart = PAN_START
				+ pan.substring(pan.length() - 1 - PAN_RIGHT_PART_SIZE,
						pan.length() - 1);

		return HexString.parseHexString(panPart);
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	@Override
	public String unwrap(byte[] data) throws CryptoException {
		String dataAsHexString = HexString.hexify(data);
		// The PAN block starts with four zero nibbles, so the format and length nibbles come
		// through the XOR unchanged and can be checked before it.
		assertFormatPinBlock(dataAsHexString, getFormatName());

		byte[] dst = HexString.parseHexString(dataAsHexString);
		byte[] panPart = getPanPartBytes();
		
		// XOR operation
		for (int i = 0; i < dst.length; i++) {
			dst[i] ^= panPart[i];
		}

		String pinAsHexString = HexString.hexify(dst);
		int pinSize = extractPinSize(pinAsHexString);

		// For PIN 1234 the cleared block is 041234FFFFFFFFFF, and this returns the four digits
		// 1234.
		return pinAsHexString.substring(PIN_BEGIN_INDEX, PIN_BEGIN_INDEX
				+ pinSize);
	}

	@Override
	public byte[] wrap(String pin) throws CryptoException {
		// The length is written as one hex nibble, so PINs of 4 to 12 digits keep it to one nibble.
		String pinAsHexString = getFormatName() + String.format("%X", pin.length()) + pin;
		pinAsHexString = fill(pinAsHexString);

		byte[] dst = HexString.parseHexString(pinAsHexString);
		byte[] panPart = getPanPartBytes();

		// XOR operation
		byte[] result = new byte[dst.length];
		for (int i = 0; i < dst.length; i++)
			result[i] = (byte) (dst[i] ^ panPart[i]);

		return result;
	}
}
