package ru.evritro.api.mcbpv1;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * Status is final and fixed at construction. activationData stays null until setActivationData is
 * called.
 */
public class CmsMpaActivateResponse  extends ClientResponse {

    private final RegisterResultStatus status;
    private CmsActivationData activationData;

    /**
     * Base constructor
     * @param rspCode client response code
     * @param status activate status
     */
    public CmsMpaActivateResponse(ContentResponseCode rspCode, RegisterResultStatus status) {
        super(rspCode);
        this.status = status;
    }

    /**
     * Get activation data
     * @return activation data
     */
    public CmsActivationData getActivationData() {
        return activationData;
    }

    /**
     * Get activation status
     * @return activation status
     */
    public RegisterResultStatus getStatus() {
        return status;
    }

    /**
     * Sets activation data
     * @param activationData activation data
     */
    public void setActivationData(CmsActivationData activationData) {
        this.activationData = activationData;
    }
}
