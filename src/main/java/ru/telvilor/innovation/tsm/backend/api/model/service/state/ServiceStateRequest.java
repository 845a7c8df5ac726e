/*
 * A query for a service's status, keyed by service reference, that also carries the parameters
 * inherited from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.state;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

/**
 * Запрос статуса услуги
 */
public class ServiceStateRequest extends AbstractEntityWithParams {

    private String serviceReference;

    /**
     * Leaves the reference null until setServiceReference is called.
     */
    public ServiceStateRequest() {
    }

    public ServiceStateRequest(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public String getServiceReference() {
        return serviceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }
}
