/*
 * Response to an HCE registration that carries the response code, a keyset id, a MobileKeys object
 * and a remote management URL, all fixed at construction.
 */
package ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class HceRegistrationResponse extends ClientResponse {
    private static final long serialVersionUID = 1947476991778689343L;

	private MobileKeys mobileKeys;

	private String mobileKeysetId;

    private String remoteManagementUrl;
    
    /**
     * Sets only the response code, so the keyset id, the keys and the URL stay null and their
     * getters return null.
     */
    public HceRegistrationResponse(ContentResponseCode rspCode) {
    	super(rspCode);
    }

    /**
     * The keyset id comes before the keys, which is the reverse of the field order. The keys
     * object is stored as passed.
     */
    public HceRegistrationResponse(
    		ContentResponseCode rspCode,
    		String mobileKeysetId,
    		MobileKeys mobileKeys,
            String remoteManagementUrl
    ) {
    	super(rspCode);
        this.mobileKeysetId = mobileKeysetId;
        this.mobileKeys = mobileKeys;
        this.remoteManagementUrl = remoteManagementUrl;
    }

	public MobileKeys getMobileKeys() {
		return mobileKeys;
	}

	public String getMobileKeysetId() {
		return mobileKeysetId;
	}

    public String getRemoteManagementUrl() {
        return remoteManagementUrl;
    }
}
