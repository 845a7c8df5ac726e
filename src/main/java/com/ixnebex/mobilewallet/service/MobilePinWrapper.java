/*
 * Holds the old and new mobile PIN together with the service reference and operation id, through
 * plain getters and setters with no validation.
 */
package com.ixnebex.mobilewallet.service;

public class MobilePinWrapper {

    private String mNewPin;
    private String mOldPin;
    private String mServiceReference;
    /**
     * Stays 0 until setOperationId is called; the string fields stay null until set.
     */
    private int mOperationId;

    public String getOldPin() {
        return mOldPin;
    }

    public void setOldPin(String oldPin) {
        this.mOldPin = oldPin;
    }

    public String getNewPin() {
        return mNewPin;
    }

    public void setNewPin(String newPin) {
        this.mNewPin = newPin;
    }

    public String getServiceReference() {
        return mServiceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.mServiceReference = serviceReference;
    }

    public int getOperationId() {
        return mOperationId;
    }

    public void setOperationId(int operationId) {
        this.mOperationId = operationId;
    }
}
