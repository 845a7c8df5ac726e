/*
 * Request body for changing the account e-mail, with the current secret answer.
 */
package ru.telvilor.innovation.tsm.backend.api.model.personal;

public class ChangeEmailRequest {

    private String newEmail;
    private String secretAnswer;

    public String getNewEmail() {
        return newEmail == null ? null : newEmail.toLowerCase();
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

}
