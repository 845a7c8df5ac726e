/*
 * Tries each AID in AID_LIST in turn: it sends a SELECT built from the fixed prefix and, if that
 * succeeds, the fixed GET DATA command. It returns the first GET DATA response that also succeeds.
 * Both overloads run the same loop over different connection types, and null means no AID gave a
 * successful pair.
 */
package com.ixnebex.se;

import com.ixnebex.util.HexStuff;

import java.io.ByteArrayOutputStream;

public class SeUtil {
	private static final byte[] APDU_GET_DATA;
	private static final byte[] APDU_SELECT_PREFIX;
	private static final String[] AID_LIST = { "A0000001510000", "A0000000030000" };

	static {
		APDU_SELECT_PREFIX = HexStuff.hexStringToByteArray("00A40400");

		APDU_GET_DATA = HexStuff.hexStringToByteArray("80CA9F7F00");
	}

	/**
	 * Gets data from the secure element.
	 * 
	 * @return 1. null if can't get or something went wrong for valid AIDs. 2.
	 *         else return response for first valid AID response.
	 */
	public static byte[] getData(SeConnection seConnection) throws Exception {
		for (int i = 0; i < AID_LIST.length; i++) {
			byte[] request = createSelectCMD(HexStuff.hexStringToByteArray(AID_LIST[i]));
			// A failed SELECT or GET DATA moves on to the next AID, while exceptions from transmit
			// propagate.
			if (checkForSuccessResponse(seConnection.transmit(request))) {
				byte[] response = seConnection.transmit(APDU_GET_DATA);
				if (checkForSuccessResponse(response)) {
					return response;
				}
			}
		}
		return null;
	}

	public static byte[] getData(SeSoMCConnection seConnection) throws Exception {
		for (int i = 0; i < AID_LIST.length; i++) {
			byte[] request = createSelectCMD(HexStuff.hexStringToByteArray(AID_LIST[i]));
			if (checkForSuccessResponse(seConnection.transmit(request))) {
				byte[] response = seConnection.transmit(APDU_GET_DATA);
				if (checkForSuccessResponse(response)) {
					return response;
				}
			}
		}
		return null;
	}

	/**
	 * The command is prefix, AID length, AID, then a 0x00 byte, so the 7-byte "A0000001510000"
	 * gives 4 + 1 + 7 + 1 = 13 bytes.
	 */
	private static byte[] createSelectCMD(byte[] aid) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(APDU_SELECT_PREFIX);
		baos.write(aid.length);
		baos.write(aid);
		baos.write(0x00);
		baos.flush();
		return baos.toByteArray();
	}

	/**
	 * Success needs the last two bytes to be 0x90 0x00 with at least one byte before them, so a
	 * two-byte reply of only 90 00 is not accepted.
	 */
	private static boolean checkForSuccessResponse(byte[] response) {
		return (response != null && response.length > 2) && response[response.length - 2] == (byte) 0x90 && response[response.length - 1] == (byte) 0x00;
	}
}
