/*
 * Adds only a service reference to what AbstractEntityWithParams holds, and the reference stays
 * null until it is set.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.update;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

/**
 * Класс модели для описания запроса обновления данных услуги
 */
public class ServiceUpdateDataRequest extends AbstractEntityWithParams {

    private String serviceReference;

    public String getServiceReference() {
        return serviceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }
}
