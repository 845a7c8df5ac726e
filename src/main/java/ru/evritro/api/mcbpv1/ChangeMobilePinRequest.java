package ru.evritro.api.mcbpv1;

/**
 * The old and new mobile PIN, sent as the activation proof of a PIN change or reset.
 */
public class ChangeMobilePinRequest {

    private String oldPin;
    private String newPin;

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }
}
