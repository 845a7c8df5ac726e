/*
 * Client response carrying a list of ServiceOfferElement entries and a cache version, with the
 * request id and response code passed on to ClientResponse. The list is stored and returned as
 * given, so removeOfferElement also changes the list the caller passed in.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * ServiceOfferListResponse
 */
public class ServiceOfferListResponse
        extends ClientResponse {
    private List<ServiceOfferElement> serviceOfferElementList;
    private Long cacheVersion;

    //region Constructors
    public ServiceOfferListResponse(String requestId, ContentResponseCode code, List<ServiceOfferElement> serviceOfferElementList, Long cacheVersion) {
        super(requestId, code);

        this.serviceOfferElementList = serviceOfferElementList;
        this.cacheVersion = cacheVersion;
    }
    //endregion

    //region Getters and Settrs
    public Long getCacheVersion() {
        return cacheVersion;
    }

    public List<ServiceOfferElement> getServiceOfferElementList() {
        return this.serviceOfferElementList;
    }

    /**
     * Removes the first element equal by id and hash, ignoring any attached ShowcaseOffer; does
     * nothing when the list is null, and may throw UnsupportedOperationException if the list given
     * to the constructor or setter is unmodifiable.
     */
    public void removeOfferElement(ServiceOfferElement offerElement) {
        if (this.serviceOfferElementList != null) {
            this.serviceOfferElementList.remove(offerElement);
        }
    }

    public void setCacheVersion(Long cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setServiceOfferElementList(List<ServiceOfferElement> serviceOfferElementList) {
        this.serviceOfferElementList = serviceOfferElementList;
    }
    //endregion
}
