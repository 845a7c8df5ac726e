package ru.telvilor.innovation.tsm.backend.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of request bodies that carry free-form string params beside their own fields.
 */
public abstract class AbstractEntityWithParams {

    private Map<String, String> params = new HashMap<>();

    public void addParam(String name, String value) {
        params.put(name, value);
    }
}
