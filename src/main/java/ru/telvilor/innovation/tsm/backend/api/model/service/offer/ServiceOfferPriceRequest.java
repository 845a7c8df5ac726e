/*
 * Asks for the price of one showcase offer, identified by a ShowcaseOfferId and sent together with
 * a PaymentInfo, plus the state inherited from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfo;

public class ServiceOfferPriceRequest extends AbstractEntityWithParams {

    private ShowcaseOfferId id;
    private PaymentInfo paymentInfo;

    public ShowcaseOfferId getId() {
        return id;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setId(ShowcaseOfferId id) {
        this.id = id;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public String toString() {
        // Relies on the toString of ShowcaseOfferId and PaymentInfo, and prints null for either
        // field while it is unset.
        return "ServiceOfferPriceRequest{" +
                "id=" + id +
                ", paymentInfo=" + paymentInfo +
                '}';
    }
}
