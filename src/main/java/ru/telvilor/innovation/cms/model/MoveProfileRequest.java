/*
 * Mutable request moving a service to another wallet; it is filled through setters, not a
 * constructor.
 */
package ru.telvilor.innovation.cms.model;

public class MoveProfileRequest {

    /**
     * Both fields stay null until their setters are called, since there is no constructor.
     */
    private String serviceReference;

    private String toWalletUid;

    public String getServiceReference() {
        return serviceReference;
    }

    public String getToWalletUid() {
        return toWalletUid;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public void setToWalletUid(String toWalletUid) {
        this.toWalletUid = toWalletUid;
    }
}
