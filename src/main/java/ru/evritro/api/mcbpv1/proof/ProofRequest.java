package ru.evritro.api.mcbpv1.proof;

/**
 * Class that holds proof request data.
 *
 */
public class ProofRequest {

    /**
     * Service request identifier
     */
    public String serviceRequestId;

    /**
     * Session identifier
     */
    public String sessionId;

    /**
     * Wallet identifier
     */
    public String walletUid;

    /**
     * CMS-MPA identifier
     */
    public String cmsMPAId;

    /**
     * Proof request content
     */
    public String proofRequest;

    /**
     * Unlike the string fields, the counter is private and reachable only through its accessors.
     * The array is stored and returned as is, not copied, so a caller editing it changes this
     * request too.
     */
    private byte[] clientCounter;

    /**
     * Returns client counter data
     */
    public byte[] getClientCounter() {
        // Length and content of the counter are not checked here.
        return clientCounter;
    }

    /**
     * Returns CMS-MPA identifier
     */
    public String getCmsMPAId() {
        // The public fields can also be written directly, so each getter returns whatever was last
        // assigned, by setter or by field.
        return cmsMPAId;
    }

    /**
     * Returns proof request content
     */
    public String getProofRequest() {
        return proofRequest;
    }

    /**
     * Returns service request identifier
     */
    public String getServiceRequestId() {
        return serviceRequestId;
    }

    /**
     * Returns session identifier
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns wallet identifier
     */
    public String getWalletUid() {
        return walletUid;
    }

    /**
     * Sets client counter data
     * @param clientCounter to be set
     */
    public void setClientCounter(byte[] clientCounter) {
        this.clientCounter = clientCounter;
    }

    /**
     * Sets CMS-MPA identifier
     * @param cmsMPAId to be set
     */
    public void setCmsMPAId(String cmsMPAId) {
        this.cmsMPAId = cmsMPAId;
    }

    /**
     * Sets proof request content
     * @param proofRequest to be set
     */
    public void setProofRequest(String proofRequest) {
        this.proofRequest = proofRequest;
    }

    /**
     * Sets service request identifier
     * @param serviceRequestId to be set
     */
    public void setServiceRequestId(String serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    /**
     * Sets session identifier
     * @param sessionId to be set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sets wallet identifier
     * @param walletUid to be set
     */
    public void setWalletUid(String walletUid) {
        this.walletUid = walletUid;
    }
}
