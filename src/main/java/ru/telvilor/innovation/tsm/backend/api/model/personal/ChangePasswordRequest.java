/*
 * Adds the current secret answer to the fields inherited from SetPasswordRequest.
 */
package ru.telvilor.innovation.tsm.backend.api.model.personal;

public class ChangePasswordRequest extends SetPasswordRequest {

    private String secretAnswer;

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

}
