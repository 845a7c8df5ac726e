/*
 * Names the one showcase offer whose updates are requested; the id stays null until
 * setShowcaseOfferId is called. Unlike the list and cache-version requests, it is not
 * Serializable.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

/**
 * ServiceOfferUpdatesRequest
 */
public class ServiceOfferUpdatesRequest {

    private ShowcaseOfferId showcaseOfferId;

    //region Getters and Settrs
    public ShowcaseOfferId getShowcaseOfferId() {
        return showcaseOfferId;
    }

    public void setShowcaseOfferId(ShowcaseOfferId showcaseOfferId) {
        this.showcaseOfferId = showcaseOfferId;
    }
    //endregion
}
