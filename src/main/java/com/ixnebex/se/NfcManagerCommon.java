/*
 * Implements NfcManager using only public NfcAdapter methods: it reads and toggles the NFC on/off
 * state and turns two kinds of broadcast into listener callbacks. The three secure element methods
 * only log and return null or false. The factory builds it after checking getCondition, and the
 * broadcast receiver feeds it intents through onReceive, which uses whichever listeners were set
 * beforehand.
 */
package com.ixnebex.se;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.util.Log;

/**
 * Implementation with base Android interface.
 *
 */
public class NfcManagerCommon implements NfcManager {

	private static String CLASS_TAG = "NfcManagerCommon";

	private static void debug ( String msg ) {
		Log.d(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + msg);
	}

	@SuppressWarnings("unused")
	private static void error(String msg) {
		Log.e(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + msg);
	}

	/**
	 * Condition for instantiation. 
	 */	
	public static ConditionHolder[] getCondition () {
		// Lists the four NfcAdapter methods this class calls. The factory instantiates it only
		// when each one resolves with the exact return type, for example isEnabled with no
		// parameters returning boolean.
		ConditionHolder[] output = new 
				ConditionHolder[] {
				new ConditionHolder("android.nfc.NfcAdapter", "getDefaultAdapter", NfcAdapter.class, Context.class),
				new ConditionHolder("android.nfc.NfcAdapter", "isEnabled", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "enable", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "disable", boolean.class),
		};

		return output;
	}

	protected NfcAdapter mNfc;

	/**
	 * Both listeners start null and are set by the setters below; onReceive skips a callback whose
	 * listener is still null.
	 */
	protected NfcStateChangeListener mStateChangeListener;

	protected NfcTransactionListener mTransactionListener;

	/**
	 * Constructor.
	 */
	public NfcManagerCommon ( Context context ) {
		debug("NfcManagerCommon()");
		// getDefaultAdapter returns null on a device without NFC. All other methods here treat
		// a null mNfc as NFC being off.
		mNfc = NfcAdapter.getDefaultAdapter(context);
		debug("NfcManagerCommon () : mNfc : " + mNfc);
	}

	/**
	 * Get NFC on/off state.
	 */
	@Override
	public boolean getState() {
		debug("getState()");
		boolean state = mNfc != null && mNfc.isEnabled(); 
		debug("getState() : return : " + state);
		return state;
	}

	/**
	 * Turn NFC on/off.
	 */
	@Override
	public boolean setState(boolean state) throws InterruptedException {
		debug("setState(" + state + ")");
		boolean success;
		// With no adapter the request fails at once, before any enable or disable call.
		if ( mNfc == null ) return false;
		if ( state ) {
			success = mNfc.enable();
		} else {
			success = mNfc.disable();
		}
		if ( !success ) {
			return false;
		} else {
			// After a successful request the method blocks, polling isEnabled every 500 ms until
			// it matches the requested state, so true is returned only once the change is visible.
			// An interrupt during the sleep propagates as InterruptedException.
			while (state != mNfc.isEnabled()) {
				debug("setState(" + state + ") wait for state " + state);
				Thread.sleep(500);
			}
			debug("setState(" + state + ") wait for state " + state + " ok");
		}
		return success;
	}

	/**
	 * Get the selected SE. Unsupported.
	 */
	@Override
	public NfcManager.SecureElement getSelectedSE()  {
		// Returns null rather than an enum value, so callers must handle null here.
		debug("getSelectedSE() unsupported method");
		return null;
	}

	/**
	 * Unselect SE. Unsupported.
	 */
	@Override
	public boolean disableAllSe() {
		debug("disableAllSe() unsupported method");
		return false;
	}

	/**
	 * Select SE. Unsupported.
	 */
	@Override
	public boolean setEmulationMode(NfcManager.SecureElement se, boolean activate) throws SecurityException  {
		debug("selectSE()  unsupported method");
		return false;
	}

	/**
	 * Call this function from application broadcast receiver. Receive common
	 * system broadcast messages.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		debug("onReceive() :" + action);
		// check for on/off event
		if ( action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) ) {
			boolean enabled = mNfc != null && mNfc.isEnabled();
			if ( mStateChangeListener != null ) mStateChangeListener.nfcStateChanged(enabled);
		}
		if ( intent.getAction().equals("com.nxp.action.TRANSACTION_DETECTED") ) { 
			if ( mTransactionListener != null ) {
				// Transaction extras may arrive under three key families; all six are read first
				// so that the most complete pair can be chosen.
				byte[] nxpAID = intent.getByteArrayExtra("com.nxp.extra.AID");
				byte[] nxpData = intent.getByteArrayExtra("com.nxp.extra.DATA");
				byte[] androidAID = intent.getByteArrayExtra("android.nfc.extra.AID");
				byte[] androidData =  intent.getByteArrayExtra("android.nfc.extra.DATA");
				byte[] hciAID = intent.getByteArrayExtra("nfc.hci.extra.AID");
				byte[] hciData =  intent.getByteArrayExtra("nfc.hci.extra.DATA");

				boolean nxpComplete = false;
				boolean androidComplete = false;
				boolean hciComplete = false;
				if ( nxpAID != null && nxpData != null ) nxpComplete = true;
				if ( androidAID != null && androidData != null ) androidComplete = true;
				if ( hciAID != null && hciData != null ) hciComplete = true;
				
				// Among pairs where both AID and data are present, priority is hci, then android,
				// then nxp. For example, an intent with an android AID and data plus an hci AID
				// alone reports the android pair.
				if ( hciComplete ) {
					mTransactionListener.onTransactionDetected(hciAID, hciData);
				} else if ( androidComplete ) {
					mTransactionListener.onTransactionDetected(androidAID, androidData);
				} else if ( nxpComplete ) {
					mTransactionListener.onTransactionDetected(nxpAID, nxpData);
				} else {
					// When no pair is complete, the first family with an AID is reported with
					// whatever data it has, possibly null. With no AID at all, no callback
					// happens.
					if ( hciAID != null ) mTransactionListener.onTransactionDetected(hciAID, hciData);
					else if ( androidAID != null ) mTransactionListener.onTransactionDetected(androidAID, androidData);
					else if ( nxpAID != null ) mTransactionListener.onTransactionDetected(nxpAID, nxpData);
				}
			}
		}
	}

	/**
	 * Set on/off listener.
	 */
	@Override
	public void setNfcStateChangeListener(NfcStateChangeListener listener) {
		debug("setNfcStateChangeListener()");
		mStateChangeListener = listener;
	}

	/**
	 * Add listener which will get SE transaction.
	 */
	@Override
	public void setTransactionListener(NfcTransactionListener listener) {
		debug("setTransactionListener()");
		mTransactionListener = listener;
	}

}
