package ru.telvilor.innovation.tsm.mw.api.model;

import java.util.Map;

/**
 * The params of a method call on the middleware execute endpoint; the method itself travels in a
 * header.
 */
public class ExecuteRequest {

    private Map<String, String> params;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
