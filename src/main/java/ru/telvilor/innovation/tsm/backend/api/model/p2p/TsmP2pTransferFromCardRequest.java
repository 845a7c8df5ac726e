/*
 * Setter-only body for a card-funded transfer or its fee query: the target service reference, the
 * full card number, CVV and expiry, and the amount with its currency. The amount is a BigDecimal,
 * so decimal sums keep their exact value.
 */
package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import java.math.BigDecimal;

/**
 * A transfer (or its fee query) to a service instance, paid from a card given in full.
 */
public class TsmP2pTransferFromCardRequest {

    private String toServiceReference;
    private String fromPan;
    /**
     * Unlike TsmP2pTransferUidRequest, the full PAN and CVV go here, so the card need not be saved
     * first.
     */
    private String fromCvv;
    private String expMonth;
    private String expYear;
    private BigDecimal amount;
    private String currency;

    public void setToServiceReference(String toServiceReference) {
        this.toServiceReference = toServiceReference;
    }

    public void setFromPan(String fromPan) {
        this.fromPan = fromPan;
    }

    public void setFromCvv(String fromCvv) {
        this.fromCvv = fromCvv;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
