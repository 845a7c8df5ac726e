package com.evritro.wallet.sdk.common;

/**
 * Listener of different stages of API service initialization.
 * 
 */
public interface APIServiceStateListener {
	/**
	 * Called when service package was successfully found and start initialization
	 */
	void onServiceInitFinished ();
	/**
	 * Called in case service package wasn't found. This means that installation of MW package
	 * is required to continue use of MW API
	 */
	void onServiceInstallRequired ();
	/**
	 * Called when service wasn't found and OS wasn't able to find any package which meets
	 * service requirements.
	 */
	void noAvailableServiceFound ();
	/**
	 * Called in case started service wasn't successfully initialized.
	 */
	void onServiceInitFailed ();
	/**
	 * Called when installation of MW service package was successfully initialized
	 */
	void onServiceInstalled ();
	/**
	 * Called when installation of MW service package was started 
	 */
	void onServiceInstallStarted ();
}
