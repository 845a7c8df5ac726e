/*
 * Adds key names for the deactivation APDU, activation APDU and applet AID to the inherited access
 * parameters.
 */
package com.ixnebex.mobilewallet.types;

import com.evritro.wallet.sdk.SeAccessParams;

public interface SeAccessKeys extends SeAccessParams {
	
	public static String KEY_DEACTIVATION_APDU = "deactivationApdu";
	public static String KEY_ACTIVATION_APDU = "activationApdu";
	public static String KEY_AID = "appletAid";

}
