/*
 * Carries the three values of a ping: a raw CPLC string and two boxed Long identifiers, which stay
 * null when not supplied.
 */
package ru.telvilor.innovation.tsm.backend.api.model.system;

public class PingRequest {
	private String rawCplc;
	private Long msisdn;

	private Long serviceId;

	/**
	 * Leaves every field null; fill them through the setters.
	 */
	public PingRequest() {
	}

	public PingRequest(String rawCplc, Long msisdn, Long serviceId) {
		this.rawCplc = rawCplc;
		this.msisdn = msisdn;
		this.serviceId = serviceId;
	}

	public Long getMsisdn() {
		return msisdn;
	}

	public String getRawCplc() {
		return rawCplc;
	}

	public Long getServiceId() {
		return serviceId;
	}

	public void setMsisdn(Long msisdn) {
		this.msisdn = msisdn;
	}

	public void setRawCplc(String rawCplc) {
		this.rawCplc = rawCplc;
	}

	public void setServiceId(Long serviceId) {
		this.serviceId = serviceId;
	}
}
