/*
 * Counterpart of TransferCardProfileBL. It keeps strings where that class keeps byte arrays, and
 * it uses typed objects for the cardholder validators and both CVM issuer option sets. The
 * constructor fills every field with a non-null default: zero timeouts, empty strings,
 * default-constructed option objects and one validator. This class has no method that converts it
 * into another type; it only stores and returns references.
 */
package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.CardholderValidator;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.Cvm;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.MChipCvmIssuerOptions;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.MagstripeCvmIssuerOptions;

public class TransferCardProfileBLHex {
	/**
	 * An array of typed validators rather than the string map the raw variant uses. The setter
	 * replaces the whole array and keeps the order given.
	 */
	private CardholderValidator[] cardholderValidators;
	/**
	 * Accessed as getCVM_ResetTimeout and setCVM_ResetTimeout, unlike cvmResetTimeout in the raw
	 * variant.
	 */
	private int CVM_ResetTimeout;
	private int dualTapResetTimeout;
	private String securityWord;
	
	private String cardLayoutDescription;
    private String applicationLifeCycleData;
    
    private MChipCvmIssuerOptions mChipCVM_IssuerOptions;
    private MagstripeCvmIssuerOptions magstripeCVM_IssuerOptions;

	public TransferCardProfileBLHex() {
		super();
		CVM_ResetTimeout = 0;
		dualTapResetTimeout = 0;
		// Empty strings rather than null, so readers can call string methods without a null check.
		securityWord = "";
		cardLayoutDescription = "";
		applicationLifeCycleData = "";

		// The default contents of these objects come from their own no-arg constructors.
		mChipCVM_IssuerOptions = new MChipCvmIssuerOptions();
		magstripeCVM_IssuerOptions = new MagstripeCvmIssuerOptions();

		// A one-element array with DEVICE_MOBILE_PIN, matching the single "CVM" entry in the raw
		// variant's default map.
		cardholderValidators = new CardholderValidator[] { new CardholderValidator(
				Cvm.DEVICE_MOBILE_PIN) };
	}

	public String getApplicationLifeCycleData() {
		return applicationLifeCycleData;
	}

	public int getCVM_ResetTimeout() {
		return CVM_ResetTimeout;
	}

	public String getCardLayoutDescription() {
		return cardLayoutDescription;
	}

	public CardholderValidator[] getCardholderValidators() {
		return cardholderValidators;
	}

	public int getDualTapResetTimeout() {
		return dualTapResetTimeout;
	}

	public MagstripeCvmIssuerOptions getMagstripeCVM_IssuerOptions() {
		return magstripeCVM_IssuerOptions;
	}

	public String getSecurityWord() {
		return securityWord;
	}

	public MChipCvmIssuerOptions getmChipCVM_IssuerOptions() {
		return mChipCVM_IssuerOptions;
	}

	public void setApplicationLifeCycleData(String applicationLifeCycleData) {
		this.applicationLifeCycleData = applicationLifeCycleData;
	}

	public void setCVM_ResetTimeout(int cVMResetTimeout) {
		CVM_ResetTimeout = cVMResetTimeout;
	}

	public void setCardLayoutDescription(String cardLayoutDescription) {
		this.cardLayoutDescription = cardLayoutDescription;
	}

	public void setCardholderValidators(
			CardholderValidator[] cardholderValidators) {
		this.cardholderValidators = cardholderValidators;
	}

	public void setDualTapResetTimeout(int dualTapResetTimeout) {
		this.dualTapResetTimeout = dualTapResetTimeout;
	}

	public void setMagstripeCVM_IssuerOptions(
			MagstripeCvmIssuerOptions magstripeCVM_IssuerOptions) {
		this.magstripeCVM_IssuerOptions = magstripeCVM_IssuerOptions;
	}

	public void setSecurityWord(String securityWord) {
		this.securityWord = securityWord;
	}

	public void setmChipCVM_IssuerOptions(
			MChipCvmIssuerOptions mChipCVM_IssuerOptions) {
		this.mChipCVM_IssuerOptions = mChipCVM_IssuerOptions;
	}
}
