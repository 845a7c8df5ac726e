/*
 * Serializable holder for a payer's currency and money-source reference, with plain accessors and
 * a toString that prints both. The fields are protected, so subclasses and classes in the same
 * package can read them directly.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import java.io.Serializable;

/**
 * PayerInfo
 */
public class PayerInfo
        implements Serializable {

    protected String currency;
    protected String moneySourceServiceReference;

    // region Getters and Settrs
    public String getCurrency() {
        return currency;
    }

    public String getMoneySourceServiceReference() {
        return moneySourceServiceReference;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMoneySourceServiceReference(String moneySourceServiceReference) {
        this.moneySourceServiceReference = moneySourceServiceReference;
    }
    // endregion

    @Override
    public String toString() {
        // Lists moneySourceServiceReference before currency, the reverse of the field order, and
        // prints an unset field as 'null' inside the quotes.
        return "PayerInfo{" +
                "moneySourceServiceReference='" + moneySourceServiceReference + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
