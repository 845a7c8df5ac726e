/*
 * Implements NfcManager on an NfcAdapter that exposes NXP secure element methods, calling them
 * directly. On/off handling and broadcast decoding match the common implementation. In addition it
 * reads, selects, deselects and activates a default secure element, translating between the
 * SecureElement enum and the adapter's string IDs. Secure element calls catch any Throwable and
 * report failure as null or false instead of throwing.
 */
package com.ixnebex.se;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.util.Log;

/**
 * Implementation with NXP extension.
 *
 */
public class NfcManagerNxpExtension implements NfcManager {

	/**
	 * NXP_SMART_MX_ID and SMART_MX_ID hold the same string; stringToSe and seToString use only the
	 * NXP_ pair.
	 */
	public static final String NXP_SMART_MX_ID = "com.nxp.smart_mx.ID";
	public static final String NXP_UICC_SIM = "com.nxp.uicc.ID";
	
	public static final String SMART_MX_ID = "com.nxp.smart_mx.ID";

	private static String CLASS_TAG = "NfcManagerNxpExtension";

	private static void debug ( String msg ) {
		Log.d(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + msg);
	}

	private static void error(String msg) {
		Log.e(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + msg);
	}

	/**
	 * Condition for instantiation. 
	 */	
	public static ConditionHolder[] getCondition () {
		// Adds four secure element methods to the common checks. For example,
		// selectDefaultSecureElement must take one String and return void, or the factory skips
		// this class.
		ConditionHolder[] output = new 
				ConditionHolder[] {
				new ConditionHolder("android.nfc.NfcAdapter", "getDefaultAdapter", NfcAdapter.class, Context.class),
				new ConditionHolder("android.nfc.NfcAdapter", "isEnabled", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "enable", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "disable", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "deSelectedSecureElement", void.class),
				new ConditionHolder("android.nfc.NfcAdapter", "getDefaultSelectedSecureElement", String.class),
				new ConditionHolder("android.nfc.NfcAdapter", "selectDefaultSecureElement", void.class, String.class),
				new ConditionHolder("android.nfc.NfcAdapter", "setDefaultSecureElementState", void.class, boolean.class)
		};

		return output;
	}

	protected NfcAdapter mNfc;

	/**
	 * Both listeners stay null until their setters are called; onReceive then skips the matching
	 * callback.
	 */
	protected NfcStateChangeListener mStateChangeListener;

	protected NfcTransactionListener mTransactionListener;

	/**
	 * Constructor.
	 */
	public NfcManagerNxpExtension ( Context ctx ) {
		debug("NfcManagerNxpExtension()");
		mNfc = NfcAdapter.getDefaultAdapter(ctx);
		debug("NfcManagerNxpExtension () : mNfc : " + mNfc);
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
		if ( mNfc == null ) return false;
		if ( state ) {
			success = mNfc.enable();
		} else {
			success = mNfc.disable();
		}
		if ( !success ) {
			return false;
		} else {
			// Blocks, polling every 500 ms until isEnabled matches the request, as in the common
			// implementation; a failed enable or disable returns false without waiting.
			while (state != mNfc.isEnabled()) {
				debug("setState(" + state + ") wait for state " + state);
				Thread.sleep(500);
			}
			debug("setState(" + state + ") wait for state " + state + " ok");
		}
		return success;
	}

	/**
	 * Get the selected SE.
	 */
	@Override
	public SecureElement getSelectedSE() {
		debug("getSelectedSE()");
		String activeSe = null;
		try {
			// A missing adapter or an unsupported call lands in the catch and yields null. That is
			// the same value stringToSe gives for a null ID, so null can mean either case.
			activeSe = mNfc.getDefaultSelectedSecureElement();
			debug("getSelectedSE() SE : " + activeSe);
		} catch (Throwable t) {
			error("getSelectedSE() : " + t.toString());
			return null;
		}
		NfcManager.SecureElement se = stringToSe(activeSe);
		debug("getSelectedSE() return :" + se);
		return se;
	}

	/**
	 * Unselect SE.
	 */
	@Override
	public boolean disableAllSe() {
		debug("disableAllSe()");
		boolean success = false;
		try {
			// The exception is swallowed without logging; only the false return signals failure.
			mNfc.deSelectedSecureElement();
			success = true;
		} catch (Throwable t) {
		}
		debug("disableAllSe() return : " + success);
		return success;
	}

	/**
	 * Select SE and set its state.
	 */
	@Override
	public boolean setEmulationMode(NfcManager.SecureElement se, boolean activate) throws SecurityException {
		debug("selectSE()");

		// Selection is skipped when the current SE already equals the request, including when both
		// are null. A failed query gives null, so any non-null request then triggers selection.
		NfcManager.SecureElement sel = getSelectedSE();
		if ( sel != se ) {
			// select the requested SE if it is not currently selected
			String seString = seToString(se);
			try {
				debug("selectSE() seString : [" + seString + "]");
				// For UNKNOWN the literal string UNKNOWN is passed; for a null request seString is
				// null.
				mNfc.selectDefaultSecureElement(seString);
			}
			catch ( Throwable t ) {
				debug("selectSE() : selectDefaultSecureElement(" + seString +") fail : " + t.toString());
				return false;
			}
		}
		boolean success = false;
		try {
			// Runs even when no selection was needed, so the activate flag applies to whichever SE
			// is now the default.
			mNfc.setDefaultSecureElementState(activate);
			success = true;
		}
		catch ( Throwable t ) {
			debug("selectSE() setDefaultSecureElementState(" + activate + ") : " + t.toString());
		}

		debug("selectSE() return : " + success);
		return success;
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
				
				if ( hciComplete ) {
					mTransactionListener.onTransactionDetected(hciAID, hciData);
				} else if ( androidComplete ) {
					mTransactionListener.onTransactionDetected(androidAID, androidData);
				} else if ( nxpComplete ) {
					mTransactionListener.onTransactionDetected(nxpAID, nxpData);
				} else {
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

	/**
	 * Maps an adapter ID to the enum: null stays null, the two known IDs map to SMART_MX and
	 * UICC_SIM, and any other string becomes UNKNOWN.
	 */
	private NfcManager.SecureElement stringToSe ( String se ) {
		if ( se == null ) return null;
		if ( se.equals(NXP_SMART_MX_ID) ) {
			return NfcManager.SecureElement.SMART_MX;
		} else if ( se.equals(NXP_UICC_SIM) ) {
			return NfcManager.SecureElement.UICC_SIM;
		} else {
			return NfcManager.SecureElement.UNKNOWN;
		}
	}

	/**
	 * Inverse of stringToSe for the two known elements. UNKNOWN maps to the literal UNKNOWN, which
	 * stringToSe maps back to UNKNOWN, and null stays null.
	 */
	private String seToString ( NfcManager.SecureElement se ) {
		String output = null;
		if ( se != null ) {
			switch ( se ) {
			case SMART_MX: output = NXP_SMART_MX_ID; break;
			case UICC_SIM: output = NXP_UICC_SIM; break;
			case UNKNOWN: output = "UNKNOWN"; break;
            default:
            	break;
			}
		}
		return output;
	}


}
