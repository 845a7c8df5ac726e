/*
 * Client response whose body is a list of ServiceOfferElement updates, built from a request id and
 * response code handed to ClientResponse. The list is kept by reference and may be null, so
 * callers of getUpdates need to allow for that.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * ServiceOfferUpdatesResponse
 */
public class ServiceOfferUpdatesResponse
        extends ClientResponse {

    private List<ServiceOfferElement> updates;

    //region Constructors
    public ServiceOfferUpdatesResponse(String requestId, ContentResponseCode code, List<ServiceOfferElement> updates) {
        super(requestId, code);
        this.updates = updates;
    }
    //endregion

    //region Getters and Settrs
    public List<ServiceOfferElement> getUpdates() {
        return updates;
    }

    public void setUpdates(List<ServiceOfferElement> updates) {
        this.updates = updates;
    }
    //endregion
}
