/*
 * Sends APDUs to secure elements over two kinds of channel: per-element SeConnection objects from
 * SeManager, kept in a map, and a single SeSoMCConnection that takes all traffic while open.
 * openConnection checks the NFC state, blocks until onConnect opens a condition variable, and
 * retries once on IOException. sendApdu moves to the SoMC channel on SecurityException and
 * reconnects once on IOException. The class also puts one element at a time into card-emulation
 * mode, tracked in mAirSE, and closeConnection re-applies that mode after closing.
 */
package ru.evritro.mobilewallet.se.common;

import android.os.Build;
import android.os.ConditionVariable;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.WalletServiceApplication;
import com.ixnebex.se.NfcManager;
import com.ixnebex.se.NfcManager.NfcStateChangeListener;
import com.ixnebex.se.NfcManager.SeConnectionListener;
import com.ixnebex.se.NfcManager.SecureElement;
import com.ixnebex.se.NfcManagerFactory;
import com.ixnebex.se.SeConnection;
import com.ixnebex.se.SeManager;
import com.ixnebex.se.SeManagerImpl;
import com.ixnebex.se.SeSoMCConnection;
import com.ixnebex.se.SeSoMCConnectionImpl;
import com.ixnebex.se.SeUtil;
import com.ixnebex.util.HexStuff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptExecuter implements NfcStateChangeListener,
		SeConnectionListener {

	public static String CLASS_TAG = "ScriptExecuter";
	private NfcManager mNfcManager;
	private SeManager mSeManager;
	/**
	 * Open per-element connections; sendApdu checks this map to decide whether to connect first.
	 */
	private Map<SecureElement, SeConnection> mSeConnection = new HashMap<SecureElement, SeConnection>();
	/**
	 * While non-null, this channel serves every element in sendApdu and makes isConnected true for
	 * any element.
	 */
	private SeSoMCConnection mSeSoMCConnection;
	/**
	 * Elements opened through createSeConnection; openConnection checks this list, not the map, to
	 * skip an element. The list and the map change together, except in closeSoMCConnection, which
	 * removes only the map entry.
	 */
	private List<SecureElement> mSecureElementsList = new ArrayList<SecureElement>();
	private static final String APDU_SELECT_PREFIX = "00A40400";
	private static final String APDU_SELECT_POSTFIX = "00";
	/**
	 * Opened by onConnect and never closed by this class, so only waits made before the first
	 * onConnect actually block.
	 */
	private ConditionVariable mSEConditionVariable = new ConditionVariable();
	private boolean mNfcState;
	/**
	 * Element currently in card-emulation mode: null before any enablePayment, and UNKNOWN after
	 * disablePayment or closeConnection resets it.
	 */
	private SecureElement mAirSE;

	public ScriptExecuter() {
		debug("ScriptExecuter()");
		mSecureElementsList = new ArrayList<SecureElement>();

		mNfcManager = NfcManagerFactory.getImplementation(WalletServiceApplication.getApplication()
				.getApplicationContext());
		// This instance implements both listener interfaces and is handed to SeManagerImpl.
		mSeManager = new SeManagerImpl(WalletServiceApplication.getApplication()
				.getApplicationContext(), this);
	}

	private void debug(String message) {
		Logger.d(CLASS_TAG, message);
	}

	private static void error(String message) {
		Logger.e(CLASS_TAG, message);
	}

	public synchronized boolean isConnected(SecureElement secureElement) {
		return mSeConnection.containsKey(secureElement)
				|| mSeSoMCConnection != null;
	}

	public void openConnection(SecureElement secureElement) throws Exception {
		debug("openConnection() : " + secureElement);

		if (!mSecureElementsList.contains(secureElement)) {
			if (!mNfcManager.getState()) {
				error("enable nfc failed");
				throw new IOException("can't change nfc state to opened");
			}

			// Blocks while holding this object's monitor; onConnect is not synchronized, so it can
			// still run and release the wait.
			waitSeConnection();
			try {
				createSeConnection(secureElement);
			} catch (IOException ex) {
				error("openConnection failed, try to recreate");
				closeConnection(secureElement, false);
				createSeConnection(secureElement);
			}
		}
	}

	private void createSeConnection(SecureElement se) throws Exception {
		SeConnection connection = mSeManager.openConnection(se);
		mSeConnection.put(se, connection);
		mSecureElementsList.add(se);
	}

	public void openSoMCConnection(SecureElement secureElement)
			throws Exception {
		debug("openConnection() : " + secureElement);

		// Skipped when a regular connection to the element exists; otherwise any earlier SoMC
		// channel is closed (a failed close is only logged) and replaced.
		if (!mSeConnection.containsKey(secureElement)) {
			if (!mNfcManager.getState()) {
				error("enable nfc failed");
				throw new IOException("can't change nfc state to opened");
			}
			if (mSeSoMCConnection != null) {
				try {
					mSeSoMCConnection.close();
				} catch (IOException ex) {
					Logger.e(CLASS_TAG, "close mSeSoMCConnection failed");
				}
			}
			mSeSoMCConnection = new SeSoMCConnectionImpl(WalletServiceApplication.getApplication()
					.getApplicationContext());
			mSeSoMCConnection.open();
		}
	}

	private synchronized void waitSeConnection() throws InterruptedException {
		debug("waitSeConnection() started");
		mSEConditionVariable.block();
		debug("waitSeConnection() finished");
	}

	public void enableNfc() throws InterruptedException {
		mNfcManager.setState(true);
		mNfcState = true;
		debug(String.format("enableNfc(): state = %b", mNfcState));
	}

	public synchronized void closeConnection(SecureElement secureElement,
			boolean closeAll) throws InterruptedException {
		debug("closeConnection()");
		// The SoMC channel is closed whatever closeAll says.
		if (mSeSoMCConnection != null) {
			try {
				mSeSoMCConnection.close();
			} catch (IOException ex) {
				Logger.e(CLASS_TAG, "close mSeSoMCConnection failed");
			}
			mSeSoMCConnection = null;
		}
		if (closeAll) {
			mSeManager.closeAllConnections(mNfcManager);
			mSecureElementsList.clear();
			mSeConnection.clear();
		} else {
			mSeManager.closeCurrentConnection();
			mSecureElementsList.remove(secureElement);
			mSeConnection.remove(secureElement);
		}
		// Resetting mAirSE to UNKNOWN first makes the inequality check in enablePayment pass, so
		// emulation is turned on again for the same element.
		if (mAirSE != null && mAirSE != SecureElement.UNKNOWN) {
			SecureElement se = mAirSE;
			mAirSE = SecureElement.UNKNOWN;
			enablePayment(se);
		}
	}

	/**
	 * Builds a SELECT by name: 00 A4 04 00, a length byte, the AID, then 00; an AID of 14 hex
	 * digits gives the length byte 07.
	 */
	private byte[] createSelectCMD(String aid) {
		byte[] output = HexStuff.hexStringToByteArray(APDU_SELECT_PREFIX
				+ getDataLength(aid) + aid + APDU_SELECT_POSTFIX);

		return output;
	}

	private String getDataLength(String hex) {
		// Counts two hex digits per byte and keeps the low eight bits, so the length wraps for
		// AIDs longer than 255 bytes.
		byte[] length = new byte[] { (byte) ((hex.length() / 2) % 256) };

		Logger.d(CLASS_TAG,
				"length: " + HexStuff.bytesToHexString(length));
		return HexStuff.bytesToHexString(length);
	}

	public byte[] select(SecureElement secureElement, String aid)
			throws Exception {
		return sendApdu(secureElement, createSelectCMD(aid));
	}

	public synchronized byte[] sendApdu(SecureElement secureElement, byte[] apdu)
			throws Exception {
		debug("sendApdu: " + HexStuff.bytesToHexStringWithSpaces(apdu));
		byte[] result;
		// An open SoMC channel takes precedence, whatever secureElement is.
		if (mSeSoMCConnection != null) {
			result = transmitSoMCConnection(apdu);
		} else {
			if (!mSeConnection.containsKey(secureElement)) {
				openConnection(secureElement);
			}
			try {
				// On this one device model the transmit is delayed by one second.
				if (Build.MODEL.equals("Philips W8555")) {
					Thread.sleep(1000);
				}
				result = transmitSeConnection(secureElement, apdu);
			} catch (SecurityException ex) {
				closeSoMCConnection(secureElement);
				result = transmitSoMCConnection(apdu);
			} catch (IOException ex) {
				error("IOException, try to recreate connection");
				closeConnection(secureElement, false);
				openConnection(secureElement);
				result = transmitSeConnection(secureElement, apdu);
			}
		}

		return result;
	}

	/**
	 * Removes this element's map entry and opens a fresh SoMC channel; the removed SeConnection
	 * object itself is not closed here.
	 */
	private void closeSoMCConnection(SecureElement secureElement)
			throws Exception {
		mSeConnection.remove(secureElement);
		openSoMCConnection(secureElement);
	}

	private byte[] transmitSoMCConnection(byte[] apdu) throws IOException {
		return mSeSoMCConnection.transmit(apdu);
	}

	private byte[] transmitSeConnection(SecureElement secureElement, byte[] apdu)
			throws Exception {
		return mSeConnection.get(secureElement).transmit(apdu);
	}

	/**
	 * Calls setEmulationMode only when the element differs from mAirSE and returns true when
	 * nothing changes; mAirSE is set before the call, so it records the element even if the call
	 * returns false.
	 */
	public boolean enablePayment(SecureElement mSecureElement)
			throws InterruptedException {
		boolean result = true;
		if (mAirSE != mSecureElement) {
			mAirSE = mSecureElement;
			result = mNfcManager.setEmulationMode(mAirSE, true);
		}
		return result;

	}

	public boolean disablePayment() {
		boolean res;
		SecureElement mSe = mAirSE;
		mAirSE = SecureElement.UNKNOWN;
		res = mNfcManager.setEmulationMode(mSe, false);
		return res;
	}

	/**
	 * If opening the regular connection throws SecurityException, or reading over it throws
	 * anything, the read is done over a SoMC channel instead.
	 */
	public byte[] getData(SecureElement mSecureElement) throws Exception {
		byte[] result;
		try {
			openConnection(mSecureElement);
		} catch (SecurityException ex) {
			openSoMCConnection(mSecureElement);
			SeUtil.getData(mSeSoMCConnection);
		}
		try {
			try {
				result = SeUtil.getData(mSeConnection.get(mSecureElement));
			} catch (Exception ex) {
				closeSoMCConnection(mSecureElement);
				result = SeUtil.getData(mSeSoMCConnection);
			}
		} finally {
			// Always runs; it also closes the SoMC channel and re-applies the emulation mode.
			closeConnection(mSecureElement, false);
		}
		return result;
	}

	@Override
	public void nfcStateChanged(boolean state) {
		debug("nfcStateChanged(" + state + ")");
		mNfcState = state;
	}

	@Override
	public void onConnect() {
		debug("onConnect()");
		mSEConditionVariable.open();
	}
	
	/**
	 * Queries the manager directly rather than returning the cached mNfcState.
	 */
	public boolean getNfcState() {
		return mNfcManager.getState();
	}
}
