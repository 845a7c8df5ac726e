/*
 * Collects one parameter map per service, keyed by service reference, and creates the outer map
 * lazily on the first put.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.update;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Запрос на обновление параметров услуги
 */
public class ServiceUpdateListRequest {
    /**
     * Null until the first putServiceDescription, which has to run before getServiceInstanceParams
     * or getServiceReferences because both read this map directly.
     */
    private Map<String, Map<String, String>> serviceInstanceDescriptions;

    public Map<String, String> getServiceInstanceParams(String serviceReference) {
        return serviceInstanceDescriptions.get(serviceReference);
    }

    public Set<String> getServiceReferences() {
        return serviceInstanceDescriptions.keySet();
    }

    public void putServiceDescription(String serviceReference, Map<String, String> params) {
        if (serviceInstanceDescriptions == null) {
            serviceInstanceDescriptions = new HashMap<>();
        }
        // A repeated reference replaces its earlier map.
        serviceInstanceDescriptions.put(serviceReference, params);
    }
}
