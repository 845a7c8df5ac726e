/*
 * Identifies a GSM cell by LAC and CID, together with either numeric operator and country codes or
 * an operator name string.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

public class GsmPointInfo {
	/**
	 * Zero when the object was built by the name-based constructor or never set.
	 */
	private int operatorId;
	private int countryCode;
	private int lac;
	private int cid;
	private String operator;

	public GsmPointInfo() {
	}

	/**
	 * Fills the numeric operator fields and leaves operator null.
	 */
	public GsmPointInfo(int operatorId, int countryCode, int lac, int cid) {
		this.operatorId = operatorId;
		this.countryCode = countryCode;
		this.lac = lac;
		this.cid = cid;		
	}

	/**
	 * Fills the operator name and leaves operatorId and countryCode at 0.
	 */
	public GsmPointInfo(String operator, int lac, int cid) {
		this.operator = operator;
		this.lac = lac;
		this.cid = cid;		
	}

	public int getCid() {
		return cid;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public int getLac() {
		return lac;
	}
	
	public String getOperator() {
		return operator;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}	

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	@Override
	public String toString() {
		// Omits the operator name, so points built from a name print operatorId=0 and
		// countryCode=0.
		return "GsmPointInfo{" +
				"lac=" + lac +
				", operatorId=" + operatorId +
				", countryCode=" + countryCode +
				", cid=" + cid +
				'}';
	}
}
