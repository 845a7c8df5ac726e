/*
 * Byte-array holder for five alternate contactless payment fields. It can be filled through the
 * full constructor or through the no-arg constructor plus setters, and it is then turned into an
 * AlternateContactlessPaymentData by createInstanceAlternateContactlessPaymentData. Arrays are
 * stored and returned as given, without copies, so later changes to a passed array show through
 * here.
 */
package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.AlternateContactlessPaymentData;

public class TransferAlternateContactlessPaymentData {
    private byte[] AID;
    private byte[] paymentFCI;
    private byte[] GPO_Responce;
    private byte[] CIAC_Decline;
    private byte[] CVR_MaskAnd;
    
    
    /**
     * Leaves every field null until the setters run.
     */
    public TransferAlternateContactlessPaymentData() {}

	public TransferAlternateContactlessPaymentData(byte[] AID,
			byte[] paymentFCI, byte[] gPO_Responce, byte[] cIAC_Decline,
			byte[] cVR_MaskAnd) {
		super();
		this.AID = AID;
		this.paymentFCI = paymentFCI;
		GPO_Responce = gPO_Responce;
		CIAC_Decline = cIAC_Decline;
		CVR_MaskAnd = cVR_MaskAnd;
	}
	
	/**
	 * Passes the fields in the order AID, payment FCI, GPO response, CIAC decline and CVR mask.
	 * Any Throwable from that constructor is wrapped in TransferException with the cause kept.
	 */
	public AlternateContactlessPaymentData createInstanceAlternateContactlessPaymentData() throws TransferException {
		try{
			return new AlternateContactlessPaymentData(AID, paymentFCI, GPO_Responce, CIAC_Decline, CVR_MaskAnd);
		}catch(Throwable e) {
			throw new TransferException("Fail to create AlternateContactlessPaymentData instance", e);
		}
	}
    
	public byte[] getAID() {
		return AID;
	}

	public byte[] getCIAC_Decline() {
		return CIAC_Decline;
	}

	public byte[] getCVR_MaskAnd() {
		return CVR_MaskAnd;
	}

	public byte[] getGPO_Responce() {
		return GPO_Responce;
	}

	public byte[] getPaymentFCI() {
		return paymentFCI;
	}

	public void setAID(byte[] aID) {
		AID = aID;
	}

	public void setCIAC_Decline(byte[] cIAC_Decline) {
		CIAC_Decline = cIAC_Decline;
	}

	public void setCVR_MaskAnd(byte[] cVR_MaskAnd) {
		CVR_MaskAnd = cVR_MaskAnd;
	}

	public void setGPO_Responce(byte[] gPO_Responce) {
		GPO_Responce = gPO_Responce;
	}

	public void setPaymentFCI(byte[] paymentFCI) {
		this.paymentFCI = paymentFCI;
	}
    
}
