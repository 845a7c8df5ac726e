/*
 * Hex-string form of the two card risk management fields. The byte-array constructor hexifies each
 * array. createInstanceCardRiskManagementData parses both strings back to bytes before building
 * CardRiskManagementData, so both must hold parseable hex by then.
 */
package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile.CardRiskManagementData;

public class TransferCardRiskManagementDataHex {

	private String additionalCheckTable;
	private String CRM_ContryCode;

	/**
	 * Leaves both fields null until the setters run.
	 */
	public TransferCardRiskManagementDataHex() {
	}

	public TransferCardRiskManagementDataHex(String additionalCheckTable,
			String CRM_ContryCode) {
		super();
		this.additionalCheckTable = additionalCheckTable;
		this.CRM_ContryCode = CRM_ContryCode;
	}

	/**
	 * Delegates to the string constructor, keeping the check table first and the country code
	 * second.
	 */
	public TransferCardRiskManagementDataHex(byte[] additionalCheckTable,
			byte[] CRM_ContryCode) {
		this(HexString.hexify(additionalCheckTable),
				HexString.hexify(CRM_ContryCode));
	}

	/**
	 * Both parses run inside the try, so a malformed string ends up as a TransferException rather
	 * than a raw parsing error.
	 */
	public CardRiskManagementData createInstanceCardRiskManagementData()
			throws TransferException {
		try {
			return new CardRiskManagementData(HexString.parseHexString(additionalCheckTable), 
					HexString.parseHexString(CRM_ContryCode));
		} catch (Throwable e) {
			throw new TransferException(
					"Fail to create CardRiskManagementData instance", e);
		}
	}

	public String getAdditionalCheckTable() {
		return additionalCheckTable;
	}

	public String getCRM_ContryCode() {
		return CRM_ContryCode;
	}

	public void setAdditionalCheckTable(String additionalCheckTable) {
		this.additionalCheckTable = additionalCheckTable;
	}

	public void setCRM_ContryCode(String cRM_ContryCode) {
		CRM_ContryCode = cRM_ContryCode;
	}

}
