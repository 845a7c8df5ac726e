/*
 * Holds a single log tag string constant for the SDK client.
 */
package com.evritro.wallet.sdk.common;

public interface APIClientConstants {

	static final String LOG_TAG = "MobileWalletSDK";
}
