/*
 * Packs and unpacks a one-byte session key info field: a three-bit version in the top bits plus
 * two flags for whether contactless and remote payment session keys exist. Instances come only
 * from the factories or valueOf, and getBytes writes them back as a new one-byte array.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

public class SUKInfo {
	
	private static final byte MASK_VERSION = (byte)0xE0; // 111 00000
	private static final int SHIFT_VERSION = 5;
	private static final byte MASK_CL = (byte)0x10; // 000 10000
	private static final byte MASK_RP = (byte)0x08; // 000 01000
	
	public static final int SUK_INFO_SIZE = 1;
	public static final int DEFAULT_VERSION = 1;
	
	/** Struct: SUKInfo
	Byte	Bit	  Length   			Mnemonic		 		Description	
	01	    8-6	    3  	    SUK_INFO_VERSION	    Version
	            5		1  	    SUK_CL_INFO		        Set to '1' when the Contactless Session Keys exist
	            4		1 	    SUK_RP_INFO		        Set to '1' when the Remote Payment Session Keys exist
	 */
	
	/** the version */
	private int version;
	
	/** CL info */
	private boolean isContactlessSessionKeys;
	
	/** RP info */
	private boolean isRemotePaymentSessionKeys;
	
	private SUKInfo(int version, boolean isContactlessSessionKeys, boolean isRemotePaymentSessionKeys) {
		super();
		this.version = version;
		this.isContactlessSessionKeys = isContactlessSessionKeys;
		this.isRemotePaymentSessionKeys = isRemotePaymentSessionKeys;
	}
	
	public static SUKInfo createInstance() {
		return new SUKInfo(DEFAULT_VERSION, true, false);
	}
	
	
	public static SUKInfo createInstance(int version, boolean isContactlessSessionKeys, boolean isRemotePaymentSessionKeys) {
		return new SUKInfo(version, isContactlessSessionKeys, isRemotePaymentSessionKeys);
	}
	
	public static SUKInfo valueOf(byte[] suk) {
		// Rejects any length other than one; a null array fails on .length before this check.
		if(suk.length != SUK_INFO_SIZE) {
			throw new IllegalArgumentException();
		}
		// The & 0xFF removes the sign-extended high bits of the byte mask, so the version stays in
		// 0..7; for example, 0x30 gives version 1, contactless true and remote false.
		return new SUKInfo((suk[0] & MASK_VERSION & 0xFF) >> SHIFT_VERSION, (suk[0] & MASK_CL) > 0, (suk[0] & MASK_RP) > 0);
	}

	public byte[] getBytes() {
		// Version 1 with contactless only gives 0x20 | 0x10 = 0x30. Only versions 0 to 7 survive
		// the byte cast, so version 8 encodes as 0, and the shift keeps the version out of the
		// flag bits.
		byte intByte = (byte)(((byte)version << SHIFT_VERSION) | (isContactlessSessionKeys ? MASK_CL : 0) | (isRemotePaymentSessionKeys ? MASK_RP : 0));
		return new byte[] { intByte };
	}

	public int getVersion() {
		return version;
	}

	public boolean isContactlessSessionKeys() {
		return isContactlessSessionKeys;
	}

	public boolean isRemotePaymentSessionKeys() {
		return isRemotePaymentSessionKeys;
	}

	public void setContactlessSessionKeys(boolean isContactlessSessionKeys) {
		this.isContactlessSessionKeys = isContactlessSessionKeys;
	}

	public void setRemotePaymentSessionKeys(boolean isRemotePaymentSessionKeys) {
		this.isRemotePaymentSessionKeys = isRemotePaymentSessionKeys;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
}
