/*
 * Extends PaymentInfo with an amount that includes commission, held as a BigDecimal so decimal
 * values stay exact.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.math.BigDecimal;

public class PaymentInfoWithCommission extends PaymentInfo {
    private BigDecimal amountWithCommission;

    public BigDecimal getAmountWithCommission() {
        return amountWithCommission;
    }

    public void setAmountWithCommission(BigDecimal amountWithCommission) {
        this.amountWithCommission = amountWithCommission;
    }

    /**
     * Prints this class's field first and then appends the parent's text, for example
     * PaymentInfoWithCommission{amountWithCommission=10.50} followed by PaymentInfo's own output.
     */
    @Override
    public String toString() {
        return "PaymentInfoWithCommission{" +
                "amountWithCommission=" + amountWithCommission +
                "} " + super.toString();
    }
}
