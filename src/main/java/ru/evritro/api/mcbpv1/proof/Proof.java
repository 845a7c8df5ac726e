package ru.evritro.api.mcbpv1.proof;

/**
 * Class that holds proof response data.
 *
 */
public class Proof {

    /**
     * Both values are stored as given, with no format or null check, so an unset field reads as
     * null.
     */
    private String activationProof;

    private String deviceInformation;

    /**
     * Returns activation proof
     */
    public String getActivationProof() {
        return activationProof;
    }

    /**
     * Returns device information
     */
    public String getDeviceInformation() {
        return deviceInformation;
    }


    /**
     * Sets activation proof
     * @param activationProof to be set
     */
    public void setActivationProof(String activationProof) {
        this.activationProof = activationProof;
    }

    /**
     * Sets device information
     * @param deviceInformation to be set
     */
    public void setDeviceInformation(String deviceInformation) {
        this.deviceInformation = deviceInformation;
    }
}
