package com.ixnebex.se;

import android.content.Context;
import android.content.Intent;

/*
 * Objects implementing this interface provide common functionality which 
 * simplifies access to NXP NFC extensions on Android platform.
 * 
 */
public interface NfcManager {
	/**
	 * getSelectedSE may also return null, when the lookup fails or is not supported.
	 */
	public enum SecureElement {
		SMART_MX,
		UICC_SIM,
		/**
		 * Any SE identifier string the implementations do not recognise maps here.
		 */
		UNKNOWN,
	}

	/**
	 * Transaction listener.
	 */
	public interface NfcTransactionListener {

		/**
		 * RF transaction occurred with the SE.
		 */
		public void onTransactionDetected ( byte[] aid, byte[] data );
	}

	/**
	 * Connection listener.
	 */
	public interface SeConnectionListener {

		/**
		 * Connected with the SE.
		 */
		public void onConnect ();

	}


	/**
	 * On/off listener.
	 */
	public interface NfcStateChangeListener {
		/**
		 * enabled is read from the adapter when the broadcast is handled, not taken from the
		 * broadcast itself.
		 */
		public void nfcStateChanged ( boolean enabled );
	}

	/**
	 * Turn NFC off/on.
	 */
	public boolean setState ( boolean state ) throws InterruptedException, SecurityException;

	/**
	 * Get state.
	 */
	public boolean getState ();

	/**
	 * Get the selected SE.
	 */
	public SecureElement getSelectedSE () throws SecurityException;

	/**
	 * Unselect SE.
	 */
	public boolean disableAllSe ();

	/**
	 * Select SE.
	 */
	public boolean setEmulationMode ( SecureElement se, boolean activate ) throws SecurityException;

	/**
	 * Call this function from application broadcast receiver.
	 */
	public void onReceive ( Context context, Intent intent );

	/**
	 * Add listener which will receive on/off events.
	 */
	public void setNfcStateChangeListener ( NfcStateChangeListener listener );

	/**
	 * Add listener which will get SE transaction.
	 */
	public void setTransactionListener ( NfcTransactionListener listener );

}
