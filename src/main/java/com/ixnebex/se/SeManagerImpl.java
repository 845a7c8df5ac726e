/*
 * Hands out at most one SeConnectionImpl at a time over a shared NfcNxpUtils. openConnection maps
 * the requested element to a reader name, opens it and wraps the handle, and refuses while a
 * connection is held. closeCurrentConnection closes the connection and forgets it, so another can
 * be opened. The constructor reports onConnect to the listener at once, without waiting for
 * anything.
 */
package com.ixnebex.se;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SeManagerImpl implements SeManager {
	private static String CLASS_TAG = "(NXP)SeManager";
	protected NfcNxpUtils mUtils;
	protected SeConnectionImpl mConnection;

	private static void debug(String s) {
		Log.d(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + s);
	}

	private static void error(String e) {
		Log.e(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + e);
	}

	public SeManagerImpl(Context context, NfcManager.SeConnectionListener seListener) {
		mUtils = new NfcNxpUtils(context);
		seListener.onConnect();
		debug("SeManagerImpl()");
	}

	public SeConnectionImpl openConnection(NfcManager.SecureElement se) throws Exception {
		debug("openConnection() current :" + mConnection);
		if (mConnection != null)
			throw new IllegalStateException("se connection already open");
		String connectionName = null;
		// SMART_MX and UICC_SIM map to fixed reader names, and UNKNOWN is rejected before anything
		// is opened.
		switch (se) {
		case SMART_MX:
			connectionName = "com.nxp.smart_mx.ID";
			break;
		case UICC_SIM:
			connectionName = "com.nxp.uicc.ID";
			break;
		case UNKNOWN:
			throw new IllegalArgumentException("se " + se + " not supported");
		}
		mConnection = new SeConnectionImpl(mUtils, mUtils.openConnection(connectionName));

		return mConnection;
	}

	public boolean closeCurrentConnection() {
		debug("closeCurrentConnection() current :" + mConnection);
		if (mConnection != null) {
			mConnection.closeChannel();
			mConnection = null;
		}
		// Always true, since mConnection is null on both paths.
		return mConnection == null;
	}

	@Override
	public void closeAllConnections(NfcManager nfcAdapter) throws InterruptedException {
		debug("closeAllConnections()");
		closeCurrentConnection();
		// Turns NFC off and back on, then closes handle 0, ignoring any failure.
		nfcAdapter.setState(false);
		nfcAdapter.setState(true);
		try {
			mUtils.closeConnection(0);
		} catch (Exception ignore) {
		}
	}

	public List<String> getAvailableSe() {
		List<String> availableSe;
		try {
			availableSe = mUtils.getAvailableSe();
		} catch (Exception ignore) {
			availableSe = new ArrayList<String>();
		}
		return availableSe;
	}
}
