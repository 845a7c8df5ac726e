package com.ixnebex.mobilewallet.service.events;

import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;

/**
 * The payment block of an issue or update request with the money source: either the reference of
 * a product paying for it, or the card details.
 */
public class PaymentInfoWithCommissionExtended extends PaymentInfoWithCommission {

    private String moneySourceServiceReference;
    private String pan;
    private String holderName;
    private String expireDate;
    private String cvv2;

    public void setMoneySourceServiceReference(String moneySourceServiceReference) {
        this.moneySourceServiceReference = moneySourceServiceReference;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }
}
