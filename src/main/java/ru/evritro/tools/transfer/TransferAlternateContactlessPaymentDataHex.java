/*
 * Holds the same five alternate contactless payment fields as the byte-array holder, but as hex
 * strings. The byte-array constructor converts each field with HexString.hexify.
 * createInstanceAlternateContactlessPaymentData parses each string back with
 * HexString.parseHexString before building AlternateContactlessPaymentData, so every stored string
 * must parse as hex at that point. The GPO field is spelled GPO_Response here, so its accessor
 * names differ from the byte-array holder's.
 */
package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.AlternateContactlessPaymentData;

public class TransferAlternateContactlessPaymentDataHex {
	private String AID;
	private String paymentFCI;
	private String GPO_Response;
	private String CIAC_Decline;
	private String CVR_MaskAnd;

	/**
	 * Leaves every field null until the setters run.
	 */
	public TransferAlternateContactlessPaymentDataHex() {
	}

	public TransferAlternateContactlessPaymentDataHex(String aID,
			String paymentFCI, String gPO_Response, String cIAC_Decline,
			String cVR_MaskAnd) {
		super();
		AID = aID;
		this.paymentFCI = paymentFCI;
		GPO_Response = gPO_Response;
		CIAC_Decline = cIAC_Decline;
		CVR_MaskAnd = cVR_MaskAnd;
	}

	/**
	 * Delegates to the string constructor, converting each array once and keeping the same
	 * argument order.
	 */
	public TransferAlternateContactlessPaymentDataHex(byte[] aID,
			byte[] paymentFCI, byte[] gPO_Response, byte[] cIAC_Decline,
			byte[] cVR_MaskAnd) {
		this(HexString.hexify(aID), HexString.hexify(paymentFCI),
				HexString.hexify(gPO_Response), HexString.hexify(cIAC_Decline),
				HexString.hexify(cVR_MaskAnd));
	}

	/**
	 * Parsing happens inside the try, so a string that fails to parse surfaces as a
	 * TransferException with its cause, the same way a constructor failure does.
	 */
	public AlternateContactlessPaymentData createInstanceAlternateContactlessPaymentData()
			throws TransferException {
		try {
			return new AlternateContactlessPaymentData(HexString.parseHexString(AID), 
					HexString.parseHexString(paymentFCI), 
					HexString.parseHexString(GPO_Response), 
					HexString.parseHexString(CIAC_Decline),
					HexString.parseHexString(CVR_MaskAnd));
		} catch (Throwable e) {
			throw new TransferException(
					"Fail to create AlternateContactlessPaymentData instance", e);
		}
	}

	public String getAID() {
		return AID;
	}

	public String getCIAC_Decline() {
		return CIAC_Decline;
	}

	public String getCVR_MaskAnd() {
		return CVR_MaskAnd;
	}

	public String getGPO_Response() {
		return GPO_Response;
	}

	public String getPaymentFCI() {
		return paymentFCI;
	}

	public void setAID(String aID) {
		AID = aID;
	}

	public void setCIAC_Decline(String cIAC_Decline) {
		CIAC_Decline = cIAC_Decline;
	}

	public void setCVR_MaskAnd(String cVR_MaskAnd) {
		CVR_MaskAnd = cVR_MaskAnd;
	}

	public void setGPO_Response(String gPO_Response) {
		GPO_Response = gPO_Response;
	}

	public void setPaymentFCI(String paymentFCI) {
		this.paymentFCI = paymentFCI;
	}
	

}
