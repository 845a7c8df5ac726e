/*
 * Base class for state-change requests that adds a service reference to the parameters inherited
 * from AbstractEntityWithParams; ServiceBlockRequest extends it with block details.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.state;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

/**
 * Запрос смены стасуса услуги
 */
public class ServiceChangeStateRequest extends AbstractEntityWithParams {

    private String serviceReference;

    public String getServiceReference() {
        return serviceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

}
