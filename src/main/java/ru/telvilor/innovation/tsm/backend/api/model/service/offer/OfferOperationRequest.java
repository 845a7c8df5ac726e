/*
 * Carries one requested operation on a showcase offer: the ShowcaseOfferId of the offer and the
 * OfferOperation to run, plus whatever state is inherited from AbstractEntityWithParams. Both
 * fields start null and are set only through the setters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

/**
 * OfferOperationRequest
 */
public class OfferOperationRequest extends AbstractEntityWithParams {

    private ShowcaseOfferId showcaseOfferId;
    private OfferOperation offerOperation;

    //region Geters & Settrs
    public OfferOperation getOfferOperation() {
        return offerOperation;
    }

    public ShowcaseOfferId getShowcaseOfferId() {
        return showcaseOfferId;
    }

    public void setOfferOperation(OfferOperation offerOperation) {
        this.offerOperation = offerOperation;
    }

    public void setShowcaseOfferId(ShowcaseOfferId showcaseOfferId) {
        this.showcaseOfferId = showcaseOfferId;
    }
    //endregion
}
