package ru.telvilor.innovation.tsm.mw.api.model;

import java.util.Map;

/**
 * The result params of an execute call; "resultCode" holds a Result name.
 */
public class ExecuteResponse {

    private Map<String, String> params;

    public Map<String, String> getParams() {
        return params;
    }
}
