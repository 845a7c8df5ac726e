package ru.evritro.tools.utils;

import java.util.Arrays;

public class ConvertUtil {

	private ConvertUtil() {
		throw new AssertionError();
	}

	/**
	 * XORs the PIN bytes, each shifted one bit left, into both 8-byte halves of the block.
	 *
	 * @param  originalEnc block for xor
	 * @param  pin pin string
	 * @return pinEnc copy of the block with the shifted PIN xored in
	 */
	public static byte[] xorOnPIN(byte[] originalEnc, String pin) {
		byte[] pinEnc = Arrays.copyOf(originalEnc, originalEnc.length);
		byte[] pinBytes = pin.getBytes();
		for (int i = 0; i < pinBytes.length; i++) {
			pinEnc[i] = (byte) (originalEnc[i] ^ pinBytes[i] << 1);
			pinEnc[i + 8] = (byte) (originalEnc[i + 8] ^ pinBytes[i] << 1);
		}

		return pinEnc;
	}
}
