/*
 * Request body that carries only the secret answer for a password-reset check.
 */
package ru.telvilor.innovation.tsm.backend.api.model.personal;

public class VerifyPasswordResetRequest {

    private String secretAnswer;

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }
}
