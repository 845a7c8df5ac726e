package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.math.BigDecimal;

/**
 * The amount and currency of a payment.
 */
public class PaymentInfo {

    private BigDecimal amount;
    private String currency;

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "PaymentInfo{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                '}';
    }
}
