/*
 * Holds a client's email, a question id, a secret answer and a wallet PIN, with getters that
 * normalise some values on read.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.io.Serializable;

public class ClientInfo implements Serializable {
    private String email;
    private Long questionId;
    private String secretAnswer;
    private String walletPin;

    public String getEmail() {
        // Lowercases on every read while the stored value keeps its case, so toString may show
        // different casing than this getter.
        return email == null ? null : email.toLowerCase();
    }

    public long getQuestionId() {
        // Falls back to 0 only when the setter was never called, since the setter takes a
        // primitive and cannot store null.
        return questionId != null ? questionId : 0L;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public String getWalletPin() {
        return walletPin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

    public void setWalletPin(String walletPin) {
        this.walletPin = walletPin;
    }

    @Override
    public String toString() {
        // Prints only the email, so the answer and PIN fields never appear in this text.
        return "ClientInfo{" +
                "email=" + email +
                '}';
    }
}
