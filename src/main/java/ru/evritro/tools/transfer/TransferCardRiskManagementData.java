/*
 * Byte-array holder for two card risk management fields that builds a CardRiskManagementData from
 * them. It is filled through the two-argument constructor or through the no-arg constructor plus
 * setters, and it keeps arrays as given.
 */
package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile.CardRiskManagementData;

public class TransferCardRiskManagementData {
	private byte[]	additionalCheckTable;
	private byte[] CRM_ContryCode;
	
	/**
	 * Leaves both fields null until the setters run.
	 */
	public TransferCardRiskManagementData() {}

	public TransferCardRiskManagementData(byte[] additionalCheckTable,
			byte[] cRM_ContryCode) {
		super();
		this.additionalCheckTable = additionalCheckTable;
		CRM_ContryCode = cRM_ContryCode;
	}
	
	/**
	 * Passes the additional check table first, then the country code. Any Throwable is wrapped in
	 * TransferException with the cause kept.
	 */
	public CardRiskManagementData createInstanceCardRiskManagementData() throws TransferException {
		try {
			return new CardRiskManagementData(additionalCheckTable, CRM_ContryCode);
		} catch (Throwable e) {
			throw new TransferException("Fail to create CardRiskManagementData instance", e);
		}
	}

	public byte[] getAdditionalCheckTable() {
		return additionalCheckTable;
	}

	public byte[] getCRM_ContryCode() {
		return CRM_ContryCode;
	}

	public void setAdditionalCheckTable(byte[] additionalCheckTable) {
		this.additionalCheckTable = additionalCheckTable;
	}

	public void setCRM_ContryCode(byte[] cRM_ContryCode) {
		CRM_ContryCode = cRM_ContryCode;
	}
	
	
}
