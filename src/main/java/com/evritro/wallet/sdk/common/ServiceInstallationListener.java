package com.evritro.wallet.sdk.common;

/**
 * Listener to control MW package installation
 *
 */
public interface ServiceInstallationListener {
	/**
	 * Called when the expected MW package has been installed
	 * @param packageName package id
	 */
	void onServiceInstalled (String packageName);
}
