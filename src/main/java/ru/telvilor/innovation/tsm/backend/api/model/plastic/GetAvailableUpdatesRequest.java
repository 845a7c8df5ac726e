/*
 * Request body asking which ticket updates are currently available for a card. The card is
 * identified by its Mifare UID, together with the offer, the current ticket image and an idtt
 * value. It is filled either by the four-argument constructor or by the setters after the empty
 * one, and it inherits extra parameters from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.plastic;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

/**
 * <b>Получение списка доступных сейчас вариантов обновления билета на пластике</b>
 * <p/>
 * Класс представляет собой тело запроса данных к серверу ТСМ.
 */

public class GetAvailableUpdatesRequest extends AbstractEntityWithParams {

    private String mifareUid = null;
    private ShowcaseOfferId offerId = null;
    private String ticketImage = null;
    /**
     * Has no initializer, unlike the other fields, but as an object field it still starts as null.
     */
    private String idtt;

    public GetAvailableUpdatesRequest() {
    }

    /**
     * Arguments follow field order. Three are Strings, so swapping mifareUid, ticketImage or idtt
     * still compiles, and none is checked.
     */
    public GetAvailableUpdatesRequest(String mifareUid, ShowcaseOfferId offerId, String ticketImage, String idtt) {
        this.mifareUid = mifareUid;
        this.offerId = offerId;
        this.ticketImage = ticketImage;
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

    public String getTicketImage() {
        return ticketImage;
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

    public void setTicketImage(String ticketImage) {
        this.ticketImage = ticketImage;
    }
}
