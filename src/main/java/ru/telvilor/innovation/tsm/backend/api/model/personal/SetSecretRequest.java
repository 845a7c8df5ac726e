/*
 * Request body for replacing the secret question and answer, alongside the current answer.
 */
package ru.telvilor.innovation.tsm.backend.api.model.personal;

public class SetSecretRequest {

    /**
     * Boxed, yet the setter only takes a primitive, so this is null only when never set.
     */
    private Long newQuestionId;
    private String newSecretAnswer;
    private String secretAnswer;

    /**
     * Unboxes the stored id and returns 0 when none was set, so a fresh request gives 0L instead
     * of throwing.
     */
    public long getNewQuestionId() {
        return newQuestionId != null ? newQuestionId : 0L;
    }

    public String getNewSecretAnswer() {
        return newSecretAnswer;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setNewQuestionId(long newQuestionId) {
        this.newQuestionId = newQuestionId;
    }

    public void setNewSecretAnswer(String newSecretAnswer) {
        this.newSecretAnswer = newSecretAnswer;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

}
