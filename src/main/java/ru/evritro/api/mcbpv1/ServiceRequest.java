package ru.evritro.api.mcbpv1;

import java.io.Serializable;

/**
 * Represents parameters of service request
 */
public class ServiceRequest implements Serializable {

    /**
     * Keep this id fixed. Changing it, or the field types, breaks reading previously serialized
     * instances.
     */
    private static final long serialVersionUID = 52084021652089521L;
    private String serviceRequestID;
    private String serviceID;
    private String sessionId;
    private String serviceData;

    /**
     * Default constructor
     */
    public ServiceRequest() {

    }

    /**
     * Constructor with required fields
     * @param serviceRequestID service request ID
     * @param serviceID service id
     * @param sessionId session id
     */
    public ServiceRequest(String serviceRequestID, String serviceID, String sessionId) {
        // The three-argument constructor leaves serviceData null.
        this.serviceRequestID = serviceRequestID;
        this.serviceID = serviceID;
        this.sessionId = sessionId;
    }

    /**
     * Constructor with required fields
     * @param serviceRequestID service request ID
     * @param serviceID service id
     * @param sessionId session id
     * @param serviceData service data
     */
    public ServiceRequest(String serviceRequestID, String serviceID, String sessionId,
                          String serviceData) {
        // Shared fields are set in one place by delegating, then serviceData is added.
        this(serviceRequestID, serviceID, sessionId);
        this.serviceData = serviceData;
    }

    /**
     * Get service data
     * @return service data
     */
    public String getServiceData() {
        return serviceData;
    }

    /**
     * Get service id
     * @return service id
     */
    public String getServiceID() {
        return serviceID;
    }

    /**
     * Get id of service request
     * @return service request ID
     */
    public String getServiceRequestID() {
        return serviceRequestID;
    }

    /**
     * Get session id
     * @return session id
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Set service data
     * @param serviceData service data
     */
    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    /**
     * Set service request ID
     * @param serviceRequestID service request ID
     */
    public void setServiceRequestID(String serviceRequestID) {
        // There are no setters for serviceID or sessionId, so only serviceRequestID and
        // serviceData can change after construction.
        this.serviceRequestID = serviceRequestID;
    }
}
