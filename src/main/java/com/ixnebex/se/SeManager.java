package com.ixnebex.se;

import java.util.List;

/**
 * Tracks a single active connection: closeCurrentConnection closes only the one opened last.
 */
public interface SeManager {
	/**
	 * Open a channel to the secure element.
	 * 
	 * @param se
	 *            the secure element to be used
	 * 
	 * @return SeConnection
	 */
	public SeConnection openConnection(NfcManager.SecureElement se) throws Exception;

	/**
	 * Returns the list of available secure elements.
	 */
	public List<String> getAvailableSe();

	/**
	 * Close the active channel
	 */
	public boolean closeCurrentConnection();

	/**
	 * close all connections.
	 * 
	 * @throws InterruptedException
	 */
	public void closeAllConnections(NfcManager nfcAdapter) throws InterruptedException;
}
