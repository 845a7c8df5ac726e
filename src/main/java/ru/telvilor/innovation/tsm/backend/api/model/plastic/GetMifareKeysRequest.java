/*
 * Request body for fetching card access keys for a given Mifare UID and offer; it inherits extra
 * parameters from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.plastic;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

/**
 * <b>Получение ключей для доступа к пластику</b>
 * <p/>
 * Класс представляет собой тело запроса данных к серверу ТСМ.
 */

public class GetMifareKeysRequest extends AbstractEntityWithParams {

    private String mifareUid = null;
    private ShowcaseOfferId offerId = null;

    public GetMifareKeysRequest() {
    }

    /**
     * Both values are stored unchecked, so either may be null.
     */
    public GetMifareKeysRequest(String mifareUid, ShowcaseOfferId offerId) {
        this.mifareUid = mifareUid;
        this.offerId = offerId;
    }

    public String getMifareUid() {
        return mifareUid;
    }

    public ShowcaseOfferId getOfferId() {
        return offerId;
    }

    public void setMifareUid(String mifareUid) {
        this.mifareUid = mifareUid;
    }

    public void setOfferId(ShowcaseOfferId offerId) {
        this.offerId = offerId;
    }
}
