/*
 * A serializable holder of the five strings used for HCE registration: provider id, instance id,
 * registration code, rgk and device fingerprint. All five are set once in the constructor and are
 * read only through getters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes;

import java.io.Serializable;

public class HceRegistrationRequest implements Serializable {
    private static final long serialVersionUID = -949473589694442878L;

    private String deviceFingerprint;

    private String paymentAppInstanceId;

    private String paymentAppProviderId;

    private String registrationCode;

    private String rgk;

    /**
     * The arguments are provider id, instance id, registration code, rgk and fingerprint, in an
     * order that differs from the fields. All five are strings, so swapped arguments still
     * compile.
     */
    public HceRegistrationRequest(
			final String paymentAppProviderId, 
			final String paymentAppInstanceId, 
			final String registrationCode,
            final String rgk, 
            final String deviceFingerprint
    ) {
        super();
        this.paymentAppProviderId = paymentAppProviderId;
        this.paymentAppInstanceId = paymentAppInstanceId;
        this.registrationCode = registrationCode;
        this.rgk = rgk;
        this.deviceFingerprint = deviceFingerprint;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public String getPaymentAppInstanceId() {
        return paymentAppInstanceId;
    }

    public String getPaymentAppProviderId() {
        return paymentAppProviderId;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public String getRgk() {
        return rgk;
    }
}
