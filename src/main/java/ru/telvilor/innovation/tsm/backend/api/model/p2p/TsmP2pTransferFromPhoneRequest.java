package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import java.math.BigDecimal;

/**
 * A transfer (or its fee query) to a service instance, paid from a phone account.
 */
public class TsmP2pTransferFromPhoneRequest {

    private String toServiceReference;
    private BigDecimal amount;
    private String currency;
    private String msisdn;

    public void setToServiceReference(String toServiceReference) {
        this.toServiceReference = toServiceReference;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
