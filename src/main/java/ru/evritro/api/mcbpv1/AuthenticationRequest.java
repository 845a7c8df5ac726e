package ru.evritro.api.mcbpv1;

/**
 * Represents client authentication request parameters
 */
public class AuthenticationRequest {

    /**
     * Fields are public and also have setters, so they can be changed either way. Nothing checks
     * values, and null is allowed.
     */
    public String authenticationCode;
    public String cmsMPAId;
    public String sessionId;


    /**
     * Default constructor
     */
    public AuthenticationRequest() {

	}

	/**
	 * Get Authentication Code
	 * @return Authentication Code
	 */
	public String getAuthenticationCode() {
		return authenticationCode;
	}

	/**
	 * Get CMS MPA Id
	 * @return CMS MPA Id
	 */
	public String getCmsMPAId() {
		return cmsMPAId;
	}

	/**
	 * Get Session Id
	 * @return Session Id
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets authentication code
	 * @param authenticationCode authentication code
	 */
	public void setAuthenticationCode(String authenticationCode) {
		this.authenticationCode = authenticationCode;
	}

	/**
	 * Sets cms mpa Id
     * @param cmsMPAId cms mpa id
     */
	public void setCmsMPAId(String cmsMPAId) {
		this.cmsMPAId = cmsMPAId;
	}

    /**
     * Sets session id
     * @param sessionId session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
