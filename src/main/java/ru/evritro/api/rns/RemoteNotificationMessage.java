/*
 * Mutable message holding a response host, a mobile keyset identifier, an encrypted data string
 * and a nested RegistrationData. Every field has a plain getter and setter.
 */
package ru.evritro.api.rns;

public class RemoteNotificationMessage {

    private String responseHost;

    private String mobileKeysetId;

    /**
     * RegistrationData has no no-argument constructor or setters, so a complete instance must be
     * built before it is set here.
     */
    private RegistrationData registrationData;

    private String encryptedData;

    public String getEncryptedData() {
        return encryptedData;
    }

    public String getMobileKeysetId() {
        return mobileKeysetId;
    }

    public RegistrationData getRegistrationData() {
        return registrationData;
    }

    public String getResponseHost() {
        return responseHost;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public void setMobileKeysetId(String mobileKeysetId) {
        this.mobileKeysetId = mobileKeysetId;
    }

    public void setRegistrationData(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    public void setResponseHost(String responseHost) {
        this.responseHost = responseHost;
    }
}
