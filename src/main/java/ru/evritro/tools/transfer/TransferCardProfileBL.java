/*
 * Mutable holder for card profile settings in raw form: two integer timeouts, several byte-array
 * fields and a string map of cardholder validators. The no-arg constructor gives every field a
 * non-null default: zero timeouts, empty arrays and a single validator entry. Getters and setters
 * store and return references as given, without copying.
 */
package ru.evritro.tools.transfer;

import java.util.HashMap;
import java.util.Map;

public class TransferCardProfileBL {
	/**
	 * Keyed by a string name. The default holds the key "CVM" with the value "DEVICE_MOBILE_PIN",
	 * the same choice the hex variant makes with Cvm.DEVICE_MOBILE_PIN.
	 */
	private Map<String, String> cardholderValidators;
	private int cvmResetTimeout;
	private int dualTapResetTimeout;
	private byte[] securityWord;
	private byte[] cardLayoutDescription;
	private byte[] applicationLifeCycleData;
	
	private byte[] mChipCVMIssuerOptions;
	private byte[] magstripeCVMIssuerOptions;

	public TransferCardProfileBL() {
		super();
		cvmResetTimeout = 0;
		dualTapResetTimeout = 0;
		// Empty arrays rather than null, so a reader can take the length without a null check.
		securityWord = new byte[0];
		
		cardLayoutDescription = new byte[0];
		applicationLifeCycleData = new byte[0];
		mChipCVMIssuerOptions = new byte[0];
		magstripeCVMIssuerOptions = new byte[0];
		
		// A HashMap, so entries can be added through the getter. setCardholderValidators replaces
		// the whole map rather than merging into it.
		cardholderValidators = new HashMap<String, String>();
		cardholderValidators.put("CVM", "DEVICE_MOBILE_PIN");

	}
	
	public byte[] getApplicationLifeCycleData() {
		return applicationLifeCycleData;
	}

	public byte[] getCardLayoutDescription() {
		return cardLayoutDescription;
	}

	public Map<String, String> getCardholderValidators() {
		return cardholderValidators;
	}

	public int getCvmResetTimeout() {
		return cvmResetTimeout;
	}

	public int getDualTapResetTimeout() {
		return dualTapResetTimeout;
	}

	public byte[] getMagstripeCVMIssuerOptions() {
		return magstripeCVMIssuerOptions;
	}

	public byte[] getSecurityWord() {
		return securityWord;
	}

	public byte[] getmChipCVMIssuerOptions() {
		return mChipCVMIssuerOptions;
	}

	public void setApplicationLifeCycleData(byte[] applicationLifeCycleData) {
		this.applicationLifeCycleData = applicationLifeCycleData;
	}

	public void setCardLayoutDescription(byte[] cardLayoutDescription) {
		this.cardLayoutDescription = cardLayoutDescription;
	}

	/**
	 * Replaces the map reference, so the default "CVM" entry is dropped unless the new map has it.
	 */
	public void setCardholderValidators(Map<String, String> cardholderValidators) {
		this.cardholderValidators = cardholderValidators;
	}

	public void setCvmResetTimeout(int cvmResetTimeout) {
		this.cvmResetTimeout = cvmResetTimeout;
	}

	public void setDualTapResetTimeout(int dualTapResetTimeout) {
		this.dualTapResetTimeout = dualTapResetTimeout;
	}

	public void setMagstripeCVMIssuerOptions(byte[] magstripeCVMIssuerOptions) {
		this.magstripeCVMIssuerOptions = magstripeCVMIssuerOptions;
	}

	public void setSecurityWord(byte[] securityWord) {
		this.securityWord = securityWord;
	}

	public void setmChipCVMIssuerOptions(byte[] mChipCVMIssuerOptions) {
		this.mChipCVMIssuerOptions = mChipCVMIssuerOptions;
	}
	
	

}
