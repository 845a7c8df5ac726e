package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

/**
 * Holds cryptogram results with fixed lengths checked on set: ATC 2, cryptogram 8, CID 1, issuer
 * data 18 bytes.
 */
public class CryptogramOutput {

	/** Application Cryptogram. */
	private byte[] applicationCryptogram;

	/** Issuer Application Data. */
	private byte[] issuerApplicationData;

	/** Application Transaction Counter */
	private byte[] ATC;

	/** Cryptogram Information Data. */
	private byte[] CID;

	/**
	 * Constructor for this class.
	 */
	public CryptogramOutput() {
	}

	/**
	 * Get ATC
	 * @return Application Transaction Counter.
	 */
	public byte[] getATC() {
		// Returns null until setATC has succeeded; the same holds for the other getters and their
		// setters.
		return ATC;
	}

    /**
     * Get Application Cryptogram
     * @return Application Cryptogram.
     */
    public byte[] getApplicationCryptogram() {
        return applicationCryptogram;
    }

	/**
	 * Get CID
	 * @return Cryptogram Information Data
	 */
	public byte[] getCID() {
		return CID;
	}

    /**
     * Get Issuer Application Data
     * @return Issuer Application Data.
     */
    public byte[] getIssuerApplicationData() {
        return issuerApplicationData;
    }


	/**
	 * Set Application Transaction Counter,
     * must be 2-byte length.
	 * @param ATC contains the ATC data, must be not null.
	 * @return ReturnCode, OK if operation is successful,
     * ERROR_INVALID_INPUT if ATC value is incorrect.
	 */
	public ReturnCode setATC(byte[] ATC) {

        // A rejected value leaves the previous ATC unchanged.
        if (ATC == null || ATC.length != 2) {
            return ReturnCode.ERROR_INVALID_INPUT;
        }

		// The caller's array is stored itself, not copied, so later writes to it change this
		// object's ATC.
		this.ATC = ATC;

		return ReturnCode.OK;
	}

    /**
     * Set Application Cryptogram
     * must be 8-byte length
     */
    public ReturnCode setApplicationCryptogram(byte[] applicationCryptogram) {

        // Only an 8-byte array is accepted; a null or wrong-length array returns
        // ERROR_INVALID_INPUT and keeps the old value.
        if (applicationCryptogram == null || applicationCryptogram.length != 8) {
            return ReturnCode.ERROR_INVALID_INPUT;
        }

        this.applicationCryptogram = applicationCryptogram;

        return ReturnCode.OK;
    }

	/**
	 * Set CID,
     * must be 1-byte length.
	 * @param CID contains the CID data, must be not null.
	 * @return ReturnCode, OK if operation is successful, ERROR_INVALID_INPUT if
     * CID format is incorrect.
	 */
	public ReturnCode setCID(byte[] CID) {

        // Only a single byte is accepted; anything else is rejected and the old CID is kept.
        if (CID == null || CID.length != 1) {
            return ReturnCode.ERROR_INVALID_INPUT;
        }

        this.CID = CID;

        return ReturnCode.OK;
    }


    /**
     * Set Issuer Application Data
     * must be 18-byte length
     * */
    public ReturnCode setIssuerApplicationData(byte[] issuerApplicationData) {

        // Only an 18-byte array is accepted; on rejection the stored value is left as it was.
        if (issuerApplicationData == null || issuerApplicationData.length != 18) {
            return ReturnCode.ERROR_INVALID_INPUT;
        }

        this.issuerApplicationData = issuerApplicationData;

        return ReturnCode.OK;
    }
}
