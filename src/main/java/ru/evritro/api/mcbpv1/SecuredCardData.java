package ru.evritro.api.mcbpv1;

/**
 * Represents secured card data parameters
 */
public class SecuredCardData {
    /**
     * serverCounter is a String here, while AuthenticationResponse holds it as byte[]. Converting
     * between them is left to the caller.
     */
    private String encData;
    private String serverCounter;
    private String serviceReference;

    /**
     * Default constructor
     */
    public SecuredCardData() {
    }

    /**
     * Constructor with required fields
     * @param encData encData from card
     * @param serverCounter server counter
     * @param serviceReference unique identifier of PAN
     */
    public SecuredCardData(String encData, String serverCounter, String serviceReference) {
        // Values are stored as given, with no null or format checks.
        this.encData = encData;
        this.serverCounter = serverCounter;
        this.serviceReference = serviceReference;
    }

    /**
     * Get encrypted card data
     * @return encrypted card data
     */
    public String getEncData() {
        return encData;
    }

    /**
     * Get server counter
     * @return server counter
     */
    public String getServerCounter() {
        return serverCounter;
    }

    /**
     * Get service reference (unique PAN identifier)
     * @return unique PAN identifier
     */
	public String getServiceReference() {
		return serviceReference;
	}

    /**
     * Set encrypted data
     * @param encData encrypted card data
     */
    public void setEncData(String encData) {
        this.encData = encData;
    }

    /**
     * Set server counter
     * @param serverCounter server counter from {@link AuthenticationResponse}
     */
    public void setServerCounter(String serverCounter) {
        this.serverCounter = serverCounter;
    }

	/**
	 * Set service reference (PAN unique identifier)
	 * @param serviceReference PAN unique identifier
	 */
	public void setServiceReference(String serviceReference) {
		this.serviceReference = serviceReference;
	}
}
