/*
 * Holds secure-element info: two AID strings, a SecurableValue for the keysets, and a version
 * number, each with a plain getter and setter.
 */
package ru.telvilor.innovation.tsm.backend.api.model.system;

import ru.telvilor.innovation.tsm.crypto.model.SecurableValue;

public class SeInfoResponse {
	private String appletAid;
	private SecurableValue keysets;
	private String ssdAid;
	/**
	 * Primitive int, so an unset version reads as 0, while the other three fields read as null.
	 */
	private int version;

	public String getAppletAid() {
		return appletAid;
	}

	public SecurableValue getKeysets() {
		return keysets;
	}

	public String getSsdAid() {
		return ssdAid;
	}

	public int getVersion() {
		return version;
	}

	public void setAppletAid(String appletAid) {
		this.appletAid = appletAid;
	}

	public void setKeysets(SecurableValue keysets) {
		this.keysets = keysets;
	}

	public void setSsdAid(String ssdAid) {
		this.ssdAid = ssdAid;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
