package ru.evritro.api.mcbpv1;

/**
 * Represents MPA activation request parameters
 */
public class CmsMpaActivateRequest {
    /**
     * No field is validated. activationCode and mobilePin can be set only through setters, since
     * no constructor takes them.
     */
    private String activationCode;
    private String mobilePin;
    private String userId;
    private String deviceSerialId;
    private String imei;
    private String mobileId;

    /**
     * Default constructor
     */
    public CmsMpaActivateRequest() {

    }

    /**
     * Constructor with required fields
     * @param userId user id
     * @param deviceSerialId device serial id
     */
    public CmsMpaActivateRequest(String userId, String deviceSerialId) {
        // This constructor leaves activationCode, mobilePin, imei and mobileId null.
        this.userId = userId;
        this.deviceSerialId = deviceSerialId;
    }

    /**
     * Constructor with required fields
     * @param userId user id
     * @param imei imei
     * @param deviceSerialId device serial
     * @param mobileId mobile id
     */
    public CmsMpaActivateRequest(String userId, String imei, String deviceSerialId, String mobileId) {
        // The parameter order is userId, imei, deviceSerialId, mobileId. All four are Strings, so
        // swapped arguments still compile.
        this.userId = userId;
        this.imei = imei;
        this.deviceSerialId = deviceSerialId;
        this.mobileId = mobileId;
    }

    /**
     * Get activation code
     * @return activation code
     */
	public String getActivationCode() {
		return activationCode;
	}

    /**
     * Get device serial id
     * @return device serial id
     */
	public String getDeviceSerialId() {
		return deviceSerialId;
	}

	/**
	 * Get IMEI (International mobile equipment identity) number
	 * @return IMEI
	 */
	public String getImei() {
		return imei;
	}

    /**
     * Get mobile id
     * @return mobile id
     */
	public String getMobileId() {
		return mobileId;
	}

    /**
     * Get mobile PIN
     * @return mobile PIN
     */
	public String getMobilePin() {
		return mobilePin;
	}

    /**
     * Get user id
     * @return user id
     */
	public String getUserId() {
		return userId;
	}

    /**
     * Set activation code
     * @param activationCode activationCode
     */
	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

    /**
     * Set device serial id
     * @param deviceSerialId device serial id
     */
	public void setDeviceSerialId(String deviceSerialId) {
		this.deviceSerialId = deviceSerialId;
	}

    /**
     * Sets imei
     * @param imei imei
     */
	public void setImei(String imei) {
		this.imei = imei;
	}

    /**
     * Sets mobile id
     * @param mobileId mobile id
     */
	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

    /**
     * Set mobile pin
     * @param mobilePin mobile pin
     */
	public void setMobilePin(String mobilePin) {
		this.mobilePin = mobilePin;
	}

    /**
     * Set user id
     * @param userId user id
     */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
