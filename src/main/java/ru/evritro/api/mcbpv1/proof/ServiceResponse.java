package ru.evritro.api.mcbpv1.proof;

import java.io.Serializable;

/**
 * Class that holds service response data.
 *
 */
public class ServiceResponse implements Serializable {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1255454743594073774L;

    /**
     * The serialVersionUID is fixed, so older serialized data still loads after a field change. A
     * renamed field comes back null, and a field whose type changed fails to load.
     */
    private String serviceData;

    private String serviceResponseCode;

    /**
     * Holds the same kind of identifier as ProofRequest's service request identifier.
     */
    private String serviceRequestId;

    /**
     * Returns service data
     */
    public String getServiceData() {
        return serviceData;
    }

    /**
     * Returns service response code
     */
    public String getServiceResponseCode() {
        return serviceResponseCode;
    }

    /**
     * Returns service request identifier
     */
    public String getServiceRequestId() {
        return serviceRequestId;
    }

    /**
     * Sets service data
     * @param serviceData to be set
     */
    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    /**
     * Sets service request identifier
     * @param serviceRequestId to be set
     */
    public void setServiceRequestId(String serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    /**
     * Sets service response code
     * @param serviceResponseCode to be set
     */
    public void setServiceResponseCode(String serviceResponseCode) {
        this.serviceResponseCode = serviceResponseCode;
    }
}
