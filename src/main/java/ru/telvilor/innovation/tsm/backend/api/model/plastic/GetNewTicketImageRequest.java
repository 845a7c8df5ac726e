/*
 * Request body for obtaining an updated ticket image. It combines the chosen ticket series and the
 * payment details with commission, the current image, the card's Mifare UID, the offer and an idtt
 * value. It is built with the six-argument constructor or filled by setters after the empty one,
 * and it inherits extra parameters from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.plastic;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;

/**
 * <b>Получение образа обновленного билета</b>
 * <p/>
 * Класс представляет собой тело запроса данных к серверу ТСМ.
 */

public class GetNewTicketImageRequest extends AbstractEntityWithParams {

    private String ticketSeries = null;
    /**
     * Payment details are held as PaymentInfoWithCommission from the issue model.
     */
    private PaymentInfoWithCommission paymentInfo = null;
    /**
     * Carries the card's current image, as in GetAvailableUpdatesRequest.
     */
    private String ticketImage = null;
    private String mifareUid = null;
    private ShowcaseOfferId offerId = null;
    private String idtt = null;

    public GetNewTicketImageRequest() {
    }

    /**
     * Order is ticketSeries, paymentInfo, ticketImage, mifareUid, offerId, idtt. Four of the
     * arguments are Strings, so swapping ticketImage with mifareUid still compiles silently, and
     * nothing is validated.
     */
    public GetNewTicketImageRequest(String ticketSeries, PaymentInfoWithCommission paymentInfo, String ticketImage,
                                    String mifareUid, ShowcaseOfferId offerId, String idtt) {
        this.ticketSeries = ticketSeries;
        this.paymentInfo = paymentInfo;
        this.ticketImage = ticketImage;
        this.mifareUid = mifareUid;
        this.offerId = offerId;
        this.idtt = idtt;
    }

    public String getIdtt() {
        return idtt;
    }

    public String getMifareUid() {
        return mifareUid;
    }

    public ShowcaseOfferId getOfferId() {
        return offerId;
    }

    public PaymentInfoWithCommission getPaymentInfo() {
        return paymentInfo;
    }

    public String getTicketImage() {
        return ticketImage;
    }

    public String getTicketSeries() {
        return ticketSeries;
    }

    public void setIdtt(String idtt) {
        this.idtt = idtt;
    }

    public void setMifareUid(String mifareUid) {
        this.mifareUid = mifareUid;
    }

    public void setOfferId(ShowcaseOfferId offerId) {
        this.offerId = offerId;
    }

    public void setPaymentInfo(PaymentInfoWithCommission paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setTicketImage(String ticketImage) {
        this.ticketImage = ticketImage;
    }

    public void setTicketSeries(String ticketSeries) {
        this.ticketSeries = ticketSeries;
    }
}
