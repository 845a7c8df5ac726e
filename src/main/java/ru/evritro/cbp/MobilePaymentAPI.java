package ru.evritro.cbp;

/**
 * Relative path segments, each ending in a slash so they can be joined directly.
 */
public interface MobilePaymentAPI {
	/**
	 * API base.
	 */
	public static final String BASE = "wallet-admin/cms/";

	/**
	 * API path.
	 */
	public static final String API = "api/";
}
