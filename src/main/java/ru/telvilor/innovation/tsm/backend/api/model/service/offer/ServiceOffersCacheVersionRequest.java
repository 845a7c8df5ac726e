/*
 * Serializable request pairing a ServiceOfferFilter with a version, both null until set. The
 * version is a boxed Long like the cacheVersion that ServiceOfferListResponse returns, so an
 * absent version can be sent as null.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import java.io.Serializable;

import ru.telvilor.innovation.tsm.backend.api.model.core.ServiceOfferFilter;

/**
 * ServiceOffersCacheVersionRequest
 */
public class ServiceOffersCacheVersionRequest
        implements Serializable {

    private ServiceOfferFilter offerFilter;

    private Long version;

    //region Getters and Settrs
    public ServiceOfferFilter getOfferFilter() {
        return offerFilter;
    }

    public Long getVersion() {
        return version;
    }

    public void setOfferFilter(ServiceOfferFilter offerFilter) {
        this.offerFilter = offerFilter;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
    //endregion

}
