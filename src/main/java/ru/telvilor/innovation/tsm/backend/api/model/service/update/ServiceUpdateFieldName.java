/*
 * String keys for update fields, read through value(): ACTION gives action and WALLET_PASSWORD
 * gives walletPassword.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.update;

public enum ServiceUpdateFieldName {

    ACTION("action"), WALLET_PASSWORD("walletPassword");

    private final String value;

    ServiceUpdateFieldName(String value) {
        this.value = value;
    }

    public final String value() {
        return value;
    }
}
