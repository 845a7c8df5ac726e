/*
 * Implements NfcManager on the Lollipop NXP API, wrapping the platform NfcAdapter in an
 * NxpNfcAdapter obtained once in the constructor. On/off calls go to the plain adapter. Secure
 * element calls go to the NXP adapter and pass this application's package name, with any Throwable
 * turned into null or false. Listeners can be set, but onReceive ignores every broadcast, so
 * neither listener is called from this class.
 */
package com.ixnebex.se;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.nxp.nfc.NxpNfcAdapter;

/**
 * Implementation with NXP Lollipop extension.
 *
 */
public class NfcManagerNxpLolliPopExtension implements NfcManager {

	public static final String NXP_SMART_MX_ID = "com.nxp.smart_mx.ID";
	public static final String NXP_UICC_SIM = "com.nxp.uicc.ID";
	
	private static String CLASS_TAG = "NfcManagerNxpLolliPopExtension";

	private static void debug ( String msg ) {
		Log.d(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + msg);
	}

	private static void error(String msg) {
		Log.e(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + msg);
	}

	
	/**
	 * Both adapters and the context are fixed in the constructor. The NXP adapter is derived from
	 * the platform one, so the platform adapter must be assigned first.
	 */
	private NfcAdapter mNfcAdapter;
	private NxpNfcAdapter mNxpAdapter;
	
	private Context mCtx;
	
	protected NfcStateChangeListener mStateChangeListener;
	protected NfcTransactionListener mTransactionListener;


	public NfcManagerNxpLolliPopExtension ( Context ctx ) {
		mCtx = ctx;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mCtx);
		mNxpAdapter = NxpNfcAdapter.getNxpNfcAdapter(mNfcAdapter);
	}
	
	/**
	 * Get NFC on/off state.
	 */
	@Override
	public boolean getState() {
		debug("getState()");
		boolean state = mNfcAdapter.isEnabled();
		debug("getState() : return : " + state);
		return state;
	}

	/**
	 * Turn NFC on/off.
	 */
	@Override
	public boolean setState(boolean state) throws InterruptedException, SecurityException {
		debug("setState(" + state + ")");
		boolean success;
		if ( state ) {
			success = mNfcAdapter.enable();
		} else {
			success = mNfcAdapter.disable();
		}
		if ( !success ) {
			return false;
		} else {
			// Blocks, polling every 500 ms, until isEnabled matches the request; a failed enable
			// or disable returns false without waiting.
			while (state != mNfcAdapter.isEnabled()) {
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
	public NfcManager.SecureElement getSelectedSE() {
		debug("getSelectedSE()");
		String activeSe = null;
		try {
			// The package name identifies the calling application to the NXP adapter. A failure is
			// logged and yields null, which is also what stringToSe gives for a null ID.
			activeSe = mNxpAdapter.getDefaultSelectedSecureElement(mCtx.getApplicationInfo().packageName);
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
			// Failures are swallowed silently; the result is false only when the call throws.
			mNxpAdapter.deSelectedSecureElement(mCtx.getApplicationInfo().packageName);
			success = true;
		} catch (Throwable t) {
		}
		debug("disableAllSe() return : " + success);
		return success;
	}

	/**
	 * Select SE on Lollipop platform.
	 */
	@Override
	public boolean setEmulationMode(NfcManager.SecureElement se, boolean activate) throws SecurityException {
		debug("selectSE()");

		// Selection runs only when the current SE differs from the request. A failed lookup
		// returns null, so any non-null request is then selected.
		NfcManager.SecureElement sel = getSelectedSE();
		if ( sel != se ) {
			// select the requested SE if it is not currently selected
			String seString = seToString(se);
			try {
				debug("selectSE() seString : [" + seString + "]");
				mNxpAdapter.selectDefaultSecureElement(mCtx.getApplicationInfo().packageName, seString);
			}
			catch ( Throwable t ) {
				debug("selectSE() : selectDefaultSecureElement(" + seString +") fail : " + t.toString());
				return false;
			}
		}
		
		boolean success = false;
		try {
			// the default route always goes to SMART_MX, whatever the requested state
			mNxpAdapter.changeDefaultRoute(NXP_SMART_MX_ID);
			success = true;
		}
		catch ( Throwable t ) {
			debug("selectSE() setDefaultSecureElementState(" + activate + ") : " + t.toString());
		}

		debug("selectSE() return : " + success);
		return success;
	}

	/**
	 * Call this function from application broadcast receiver. Broadcasts are
	 * not handled by this implementation.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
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
	 * Maps the adapter's string ID to the enum: null stays null, the two known IDs map to their
	 * constants, and any other string becomes UNKNOWN.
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
	 * Maps back to the string ID; UNKNOWN becomes the literal UNKNOWN and null stays null.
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

	/**
	 * Condition for instantiation. 
	 */	
	public static ConditionHolder[] getCondition () {
		// Requires both adapter classes, the NxpNfcAdapter factory method and three SE methods
		// that take the package name. Referencing NxpNfcAdapter.class here needs that class to
		// load; if it cannot, the call throws, and the factory's catch of Throwable handles that.
		ConditionHolder[] output = new 
				ConditionHolder[] {
				new ConditionHolder("android.nfc.NfcAdapter", "getDefaultAdapter", NfcAdapter.class, Context.class),
				new ConditionHolder("com.nxp.nfc.NxpNfcAdapter", "getNxpNfcAdapter", NxpNfcAdapter.class, NfcAdapter.class),
				new ConditionHolder("android.nfc.NfcAdapter", "isEnabled", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "enable", boolean.class),
				new ConditionHolder("android.nfc.NfcAdapter", "disable", boolean.class),
				new ConditionHolder("com.nxp.nfc.NxpNfcAdapter", "deSelectedSecureElement", void.class, String.class),
				new ConditionHolder("com.nxp.nfc.NxpNfcAdapter", "getDefaultSelectedSecureElement", String.class, String.class),
				new ConditionHolder("com.nxp.nfc.NxpNfcAdapter", "selectDefaultSecureElement", void.class, String.class, String.class)
		};

		return output;
	}
	
}
