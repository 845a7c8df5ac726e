package ru.evritro.api.mcbpv1;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * Represents client authentication response parameters
 */
public class AuthenticationResponse extends ClientResponse {


	private String serviceRequest;
	/**
	 * The array is stored and returned by reference. Changes made through the caller's array show
	 * up here.
	 */
	private byte[] serverCounter;

    /**
     * Most common constructor
     * @param rspCode client response code
     * @param serviceRequest service request
     * @param scu server counter
     */
    public AuthenticationResponse(ContentResponseCode rspCode, String serviceRequest, byte[] scu) {
        // Only the response code goes to ClientResponse. serviceRequest and scu are stored
        // unchecked and may be null.
        super(rspCode);
        this.serviceRequest = serviceRequest;
		this.serverCounter = scu;
	}

	/**
	 * Get Server Counter
	 * @return Server Counter
	 */
	public byte[] getServerCounter() {
		return serverCounter;
	}

	/**
	 * Get Service Request
	 * @return Service Request
	 */
	public String getServiceRequest() {
		return serviceRequest;
	}

    /**
     * Sets server counter
     * @param serverCounter server counter
     */
    public void setServerCounter(byte[] serverCounter) {
        this.serverCounter = serverCounter;
    }

    /**
     * Sets service request
     * @param serviceRequest service request
     */
    public void setServiceRequest(String serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
