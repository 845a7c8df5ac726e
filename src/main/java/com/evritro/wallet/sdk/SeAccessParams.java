package com.evritro.wallet.sdk;

/**
 * Interface contains names of parameters that provides an access to SE
 *
 */
public interface SeAccessParams {
	/**
	 * Key for card image content
	 */
	String KEY_CARD_IMAGE = "cardImage";
	/**
	 * Key for card current balance
	 */
	String KEY_OFFLINE_BALANCE = "currentBalance";
}
