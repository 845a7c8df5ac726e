package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import java.math.BigDecimal;

/**
 * A transfer (or its fee query) to a service instance, paid from a card saved on the server
 * (TsmP2pSaveResponse.cardUid), confirmed by its last four digits and CVV.
 */
public class TsmP2pTransferUidRequest {

    private String toServiceReference;
    private String cardUid;
    private String panLastFour;
    private String cvv;
    private BigDecimal amount;
    private String currency;

    public void setToServiceReference(String toServiceReference) {
        this.toServiceReference = toServiceReference;
    }

    public void setCardUid(String cardUid) {
        this.cardUid = cardUid;
    }

    public void setPanLastFour(String panLastFour) {
        this.panLastFour = panLastFour;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
