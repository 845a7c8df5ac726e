/*
 * Response that extends ClientResponse with a list of MpaInitializationData entries, passing its
 * response code up to the superclass constructor.
 */
package ru.evritro.api.rns;

import java.util.LinkedList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class RegisterAgentResponse extends ClientResponse {
    /**
     * The empty LinkedList is replaced by whatever the constructor receives, including null, so
     * getMpaInitializationData can return null.
     */
    private List<MpaInitializationData> mpaInitializationData = new LinkedList<MpaInitializationData>();

    public RegisterAgentResponse(ContentResponseCode code,
                                 List<MpaInitializationData> mpaInitializationData) {
        super(code);
        this.mpaInitializationData = mpaInitializationData;
    }

    public List<MpaInitializationData> getMpaInitializationData() {
        return this.mpaInitializationData;
    }

    public void setMpaInitializationData(List<MpaInitializationData> mpaInitializationData) {
        this.mpaInitializationData = mpaInitializationData;
    }
}
