package ru.telvilor.innovation.tsm.backend.api.model.client;

import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCodeResolver;
import ru.telvilor.innovation.tsm.backend.api.model.binary.ProtocolMessageType;

/**
 * The server's answer: {"sessionId", "responseType", "responseCode", "params"}. responseType is the
 * code of the answer's family (TSMContentResponseType) and responseCode the code within it.
 */
public class ClientResponse implements EventProtocolMessage {

    private String sessionId;
    private int responseType;
    private int responseCode;
    private Map<String, String> params;

    /**
     * The code a response was built with locally. Not sent; a parsed response resolves its code
     * from responseType and responseCode instead.
     */
    private transient ContentResponseCode code;

    public ClientResponse() {
    }

    public ClientResponse(ContentResponseCode code) {
        this(null, code, null);
    }

    public ClientResponse(ContentResponseCode code, Map<String, String> params) {
        this(null, code, params);
    }

    public ClientResponse(String sessionId, ContentResponseCode code) {
        this(sessionId, code, null);
    }

    public ClientResponse(String sessionId, ContentResponseCode code, Map<String, String> params) {
        this.sessionId = sessionId;
        this.code = code;
        this.responseType = code.getType().getCode();
        this.responseCode = code.getCode();
        this.params = params;
    }

    @Override
    public ProtocolMessageType getType() {
        return EventProtocolMessageType.EVENT;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getResponseType() {
        return responseType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * May be null when the server sent no params.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    /**
     * A type or code this client does not know is not reported as an error.
     */
    public boolean isError() {
        try {
            return (code != null ? code : ContentResponseCodeResolver.findBy(this)).isError();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
