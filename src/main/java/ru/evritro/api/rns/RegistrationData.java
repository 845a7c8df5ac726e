/*
 * Read-only holder for a registration code, public key and certificate URL. All three are set once
 * by the constructor and only read afterward.
 */
package ru.evritro.api.rns;

public class RegistrationData {

    private String pkCertificateUrl;

    private String registrationCode;

    private String publicKey;

    /**
     * Argument order differs from field declaration order.
     */
    public RegistrationData(String registrationCode, String publicKey, String pkCertificateUrl) {
        this.registrationCode = registrationCode;
        this.publicKey = publicKey;
        this.pkCertificateUrl = pkCertificateUrl;
    }

    public String getPkCertificateUrl() {
        return pkCertificateUrl;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }
}
