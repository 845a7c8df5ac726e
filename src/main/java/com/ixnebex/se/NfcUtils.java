/*
 * Wraps the platform NfcAdapter around one NfcSecureElement connection that every exchange shares.
 * establishConnection creates the connection, and whenever it is missing a recovery step asks the
 * adapter for dead-service recovery and tries once more. Open and exchange run that recovery
 * lazily and throw IOException if the connection is still absent. Radio control and the
 * default-element flag go to the adapter; the element list reads IDs from the adapter's service
 * and UIDs through the connection.
 */
package com.ixnebex.se;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcSecureElement;

import com.ixnebex.util.HexStuff;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NfcUtils {

	private final NfcAdapter mAdapter;
	private NfcSecureElement mSeConnection;

	public NfcUtils(Context context) {
		mAdapter = NfcAdapter.getDefaultAdapter(context);
	}

	public void establishConnection() {
		mSeConnection = createNfcSecureElementConnection();
		if (mSeConnection == null) {
			attemptToRecover();
		}
	}

	private void attemptToRecover() {
		try {
			// Any failure of the recovery call is ignored, so the retry below always runs.
			mAdapter.attemptDeadServiceRecovery(new Exception("createNfcSecureElementConnection returned null"));
		} catch (Throwable t) {
		}
		mSeConnection = createNfcSecureElementConnection();
	}

	public boolean isEnabled() {
		return mAdapter.isEnabled();
	}

	public void enable() {
		mAdapter.enable();
	}

	public void disable() {
		mAdapter.disable();
	}

	private NfcSecureElement createNfcSecureElementConnection() {
		return mAdapter.createNfcSecureElementConnection();
	}

	/**
	 * Does nothing without a connection, and exceptions from closing are swallowed, so the caller
	 * never learns whether the handle was released.
	 */
	public void closeSecureElementConnection(int handle) {
		if (mSeConnection != null) {
			try {
				mSeConnection.closeSecureElementConnection(handle);
			} catch (Exception e) {
			}
		}
	}

	public int openSecureElementConnection(String readerName) throws IOException {
		if (mSeConnection == null) {
			attemptToRecover();
			if (mSeConnection == null) {
				throw new IOException("sSeConnection null!!!");
			}
		}
		return mSeConnection.openSecureElementConnection(readerName);
	}

	public byte[] exchangeAPDU(int handler, byte[] request) throws IOException {
		if (mSeConnection == null) {
			attemptToRecover();
			if (mSeConnection == null) {
				throw new IOException("sSeConnection null!!!");
			}
		}
		return mSeConnection.exchangeAPDU(handler, request);
	}

	/**
	 * Needs an existing connection. It reads the private mService field of the connection object,
	 * invokes a no-argument openSecureElementConnection on that object and unboxes the Integer
	 * result.
	 */
	public int openSecureElementConnectionWithReflection() throws Exception {
		Field mServiceField = mSeConnection.getClass().getDeclaredField("mService");
		mServiceField.setAccessible(true);
		Object mServiceFieldObject = mServiceField.get(mSeConnection);
		Method openSecureElementConnectionMethod = mServiceFieldObject.getClass().getMethod("openSecureElementConnection");
		return (Integer) openSecureElementConnectionMethod.invoke(mServiceFieldObject);
	}

	public boolean setDefaultSecureElementState(boolean isDefault) {
		boolean result;
		try {
			mAdapter.setDefaultSecureElementState(isDefault);
			result = true;
		} catch (Throwable t) {
			t.printStackTrace();
			result = false;
		}
		return result;
	}

	public List<String> getAvailableSe() throws Exception {
		List<String> availableSes = new ArrayList<String>();
		int[] ses = mAdapter.getService().getSecureElementList();
		for (int se : ses) {
			// Each ID from the service is turned into that element's UID as a hex string, so
			// mSeConnection must already be set.
			String seUid = HexStuff.bytesToHexString(mSeConnection.getSecureElementUid(se));
			availableSes.add(seUid);
		}
		return availableSes;
	}
}
