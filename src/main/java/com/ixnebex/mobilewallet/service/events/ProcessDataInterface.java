package com.ixnebex.mobilewallet.service.events;

/**
 * Gives callers string lookup by key without tying them to a concrete data class.
 */
public interface ProcessDataInterface {
	
	/**
	 * Return value by given key
	 * 
	 */
	String getValueByKey(String key);

}
