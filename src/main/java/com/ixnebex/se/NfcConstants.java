package com.ixnebex.se;

/**
 * Constants
 */
public class NfcConstants {

	/**
	 * Same value as NXP_SMART_MX_ID in both NXP implementations, which compare the adapter's SE
	 * string against it.
	 */
	public static final String SMART_MX_ID = "com.nxp.smart_mx.ID";

	/**
	 * Intent extra for the AID.
	 */
	public static final String EXTRA_AID = "com.nxp.extra.AID";

}
