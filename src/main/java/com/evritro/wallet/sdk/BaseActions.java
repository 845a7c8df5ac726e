package com.evritro.wallet.sdk;

/**
 * Interface contains base actions available in MobileWallet SDKs
 *
 */
public interface BaseActions {

	/**
	 * Broadcast intent action used to initiate wallet remove.
	 */
	String ACTION_OPERATION_REMOVE = "com.ixnebex.mobilewallet.ACTION_OPERATION_REMOVE";
	/**
	 * Broadcast intent action used to initiate wallet reset.
	 */
	String ACTION_OPERATION_RESET = "com.ixnebex.mobilewallet.ACTION_OPERATION_RESET";

	/**
	 * Intent action called to process Wallet fragment operation using broadcast.
	 */
	String ACTION_OPERATION_RESULT_PROCESSED = "com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED";
	/**
	 * Broadcast intent action called to process Wallet fragment operation using callback.
	 */
	String ACTION_OPERATION_RESULT_PROCESSED_CALLBACK = "com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED_CALLBACK";
}
