/*
 * Serializable request for a list of service offers, made of a list of ServiceOfferElement entries
 * and a ServiceOfferFilter.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.core.ServiceOfferFilter;

/**
 * ServiceOfferListRequest
 */
public class ServiceOfferListRequest
        implements Serializable {

    /**
     * Starts as an empty ArrayList, so a fresh request never returns null here, but
     * setOfferElementList can replace it with null or any list, and the getter hands out the live
     * list rather than a copy.
     */
    private List<ServiceOfferElement> offerElementList = new ArrayList<>();
    private ServiceOfferFilter offerFilter;

    //region Getters and Settrs

    public List<ServiceOfferElement> getOfferElementList() {
        return this.offerElementList;
    }

    public ServiceOfferFilter getOfferFilter() {
        return this.offerFilter;
    }

    public void setOfferElementList(List<ServiceOfferElement> offerElementList) {
        this.offerElementList = offerElementList;
    }

    public void setOfferFilter(ServiceOfferFilter offerFilter) {
        this.offerFilter = offerFilter;
    }
    //endregion
}
