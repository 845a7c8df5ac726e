/*
 * Describes a device by fingerprint, IMEI, serial, last known location and a free-form string
 * parameter map. All fields are nullable and are set through setters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;

public class DeviceInfo implements Serializable {
	private String fingerprint;
	private String imei;
	private LocationInfo lastLocation;
	/**
	 * Protected rather than private, so subclasses can read or replace the map directly.
	 */
	protected Map<String, String> parameters;
	private String serial;

	public String getFingerprint() {
		return fingerprint;
	}

	public String getImei() {
		return imei;
	}

	public LocationInfo getLastLocation() {
		return lastLocation;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getSerial() {
		return serial;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLastLocation(LocationInfo lastLocation) {
		this.lastLocation = lastLocation;
	}

	public void setParameters(Map<String, String> parameters) {
		// Stores the caller's map reference, so later changes to that map show through
		// getParameters.
		this.parameters = parameters;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	@Override
	public String toString() {
		// Includes only IMEI, location and fingerprint; serial and parameters are left out of the
		// text.
		return MoreObjects.toStringHelper(this).add("imei", imei).add("lastLocation", lastLocation).add("fingerprint", fingerprint).toString();
	}
}
