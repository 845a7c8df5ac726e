/*
 * A block request: the service reference from ServiceChangeStateRequest plus a secret answer and
 * an int reason code.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.state;

public class ServiceBlockRequest extends ServiceChangeStateRequest {

    private String secretAnswer;
    /**
     * A primitive int, so an unset reason reads as zero.
     */
    private int serviceStateReason;

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public int getServiceStateReason() {
        return serviceStateReason;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

    public void setServiceStateReason(int serviceStateReason) {
        this.serviceStateReason = serviceStateReason;
    }
}
