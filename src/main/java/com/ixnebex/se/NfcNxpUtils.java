/*
 * Reaches the platform secure element by one of two routes fixed at construction: the NXP
 * extension adapter when NfcManagerFactory.isLolliPop() holds, otherwise the NfcAdapter's own
 * connection. Open, transmit and close each test mSeConnection first and then mNxpSeConnection, so
 * whichever one the constructor set gets used. Callers open a reader to get an int handle, pass
 * that handle to transmit, then close it.
 */
package com.ixnebex.se;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.nxp.nfc.NxpNfcAdapter;

import java.util.ArrayList;
import java.util.List;

public class NfcNxpUtils {
	private static String CLASS_TAG = "(NXP)SeManager";

	protected NfcAdapter mNfcAdapter;
	protected com.nxp.nfc.NxpNfcAdapter mNxpAdapter;
	protected com.nxp.nfc.NfcSecureElement mNxpSeConnection;
	protected android.nfc.NfcSecureElement mSeConnection;

	public NfcNxpUtils(Context context) {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);

		if (NfcManagerFactory.isLolliPop()) {
			mNxpAdapter = NxpNfcAdapter.getNxpNfcAdapter(mNfcAdapter);
			mNxpSeConnection = mNxpAdapter.createNfcSecureElementConnection();
		} else {
			mSeConnection = mNfcAdapter.createNfcSecureElementConnection();
		}
	}

	public void closeConnection(int handler) throws Exception {
		if (mSeConnection != null) {
			mSeConnection.closeSecureElementConnection(handler);
		} else if (mNxpSeConnection != null) {
			mNxpSeConnection.closeSecureElementConnection(handler);
		}
	}

	/**
	 * Gives -1 when neither connection was created.
	 */
	public int openConnection(String readerName) throws Exception {
		return mSeConnection != null ? mSeConnection.openSecureElementConnection(readerName)
				: mNxpSeConnection != null ? mNxpSeConnection.openSecureElementConnection(readerName) : -1;
	}

	public byte[] transmit(int handler, byte[] request) throws Exception {
		// Stays null when neither connection was created.
		byte[] result = null;
		if (mSeConnection != null) {
			result = mSeConnection.exchangeAPDU(handler, request);
		} else if (mNxpSeConnection != null) {
			result = mNxpSeConnection.exchangeAPDU(handler, request);
		}
		return result;
	}

	public List<String> getAvailableSe() throws Exception {
		List<String> availableSes = new ArrayList<String>();
		// On the NXP route the reader names come straight from the extension adapter. Otherwise
		// each integer ID from the adapter's service becomes its decimal string, so 3 becomes "3".
		if (mNxpAdapter != null) {
			String[] availableSelist = mNxpAdapter.getAvailableSecureElementList(null);
			for (String se : availableSelist) {
				availableSes.add(se);
			}
		} else {
			int[] ses = mNfcAdapter.getService().getSecureElementList();
			for (int se : ses) {
				availableSes.add(Integer.toString(se));
			}
		}
		return availableSes;
	}
}
