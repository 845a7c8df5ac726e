/*
 * Groups string constants for the remote management service: a base path and versioned operation
 * paths for PIN change and reset, activation and its proof, notification authentication, mobile
 * check and transport key retrieval, plus one version-control byte.
 */
package ru.evritro.cbp;

public interface RemoteManagementMcbpAPI {
	public static final byte VERSION_CONTROL = (byte)0x68;
	/**
	 * API base.
	 */
	public static final String BASE = "api/mcbp/";

	public static final String REQUEST_MOBILE_PIN_CHANGE = "/api/1/0/requestMobilePinChange";
	public static final String ACTIVATE_URI = "/api/1/0/activate";
	public static final String ACTIVATION_PROOF_URI = "/api/1/0/activation/proof";
	public static final String AUTHENTICATE_URI = "/api/1/0/notification/authenticate";
	public static final String REQUEST_MOBILE_PIN_RESET = "/api/1/0/requestMobilePinReset";
	public static final String REQUEST_MOBILE_CHECK = "/api/1/0/requestMobileCheck";
	public static final String GET_MPA_TRANSPORT_KEY = "/api/1/0/getMpaTransportKey";
}
