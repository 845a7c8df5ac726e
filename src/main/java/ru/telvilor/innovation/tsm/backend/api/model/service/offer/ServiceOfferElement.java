/*
 * Pairs a showcase offer id with a hash and, optionally, the ShowcaseOffer itself; the
 * two-argument constructor leaves showcaseOffer null. Equality and hashCode use only the id and
 * hash, so an element with the offer attached equals one without it, which is what List.remove
 * relies on in ServiceOfferListResponse.removeOfferElement.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOffer;

/**
 * ServiceOfferElement
 */
public class ServiceOfferElement {

    protected String showcaseOfferId;
    private String hash;
    private ShowcaseOffer showcaseOffer;

    public ServiceOfferElement(String showcaseOfferId, String hash) {
        this.showcaseOfferId = showcaseOfferId;
        this.hash = hash;
    }

    public ServiceOfferElement(String showcaseOfferId, ShowcaseOffer showcaseOffer, String hash) {
        this.showcaseOfferId = showcaseOfferId;
        this.hash = hash;
        this.showcaseOffer = showcaseOffer;
    }

    //region getters & setters
    public String getShowcaseOfferId() {
        return showcaseOfferId;
    }

    public void setShowcaseOfferId(String showcaseOfferId) {
        this.showcaseOfferId = showcaseOfferId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public ShowcaseOffer getShowcaseOffer() {
        return showcaseOffer;
    }

    public void setShowcaseOffer(ShowcaseOffer showcaseOffer) {
        this.showcaseOffer = showcaseOffer;
    }
    //endregion

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceOfferElement)) {
            return false;
        }
        ServiceOfferElement element = (ServiceOfferElement) obj;
        // Null-safe comparison: two null ids count as equal, and a null id never equals a non-null
        // one; the hash is checked the same way below.
        if (this.showcaseOfferId != null ? !this.showcaseOfferId.equals(element.showcaseOfferId) : element.showcaseOfferId != null) {
            return false;
        }
        if (this.hash != null ? !this.hash.equals(element.hash) : element.hash != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two fields with the usual multiplier 31, counting null as 0; e.g. id "a"
        // (hash 97) and a null hash give 31 * 97 = 3007. It reads the same fields as equals, so
        // equal elements always share a hash code.
        int hash = showcaseOfferId != null ? showcaseOfferId.hashCode() : 0;
        hash = 31 * hash + (this.hash != null ? this.hash.hashCode() : 0);
        return hash;
    }
}
