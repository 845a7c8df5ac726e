/*
 * Sends a verification identifier to the event-put endpoint through the request machinery
 * inherited from Event. The constructor stores the response code, the session id and the
 * identifier. execute then sets the URL, uses the identifier's bytes as the request body, attaches
 * the connector and sends. The result code is only stored and returned, and execute does not
 * change it.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.AbstractConnector;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class VerificationEvent extends Event {
	public static final String PUT_URL = "/wallet-admin/api/mw/event/put";
	private ContentResponseCode mResponseCode = null;
	
	private ServiceResultId mResultCode = ServiceResultId.NO_RESULT;
	
	private AbstractConnector mConnector = null;
	
	private String mVerificationUid = null;
	
	public VerificationEvent(final ContentResponseCode responseCode, final String verificationUid, final String sessionId) {
		this.setSessionId(sessionId);
		this.mResponseCode = responseCode;
		// A null identifier becomes an empty string, so getBytes in execute always has a string to
		// work on.
		this.mVerificationUid = ((verificationUid == null) ? "" : verificationUid);
	}
	
	public void setResultCode(final ServiceResultId code) {
		this.mResultCode = code;
	}
	
	public void setConnector(final AbstractConnector connector) {
		this.mConnector = connector;
	}
	
	public ContentResponseCode getResponseCode() {
		return this.mResponseCode;
	}
	
	/**
	 * Call setConnector first, or a null connector is handed to the base class. getBytes encodes
	 * with the platform default charset.
	 */
	public ServerResponse execute() throws Exception {
		this.POST_URL = super.getUrl(PUT_URL);
		super.setData(this.mVerificationUid.getBytes());
		super.setConnector(this.mConnector);
		return super.sendRequest();
	}
	
	public ServiceResultId getResultCode() {
		return this.mResultCode;
	}

	/**
	 * Two events with equal identifiers count as equal. Otherwise the decision falls back to
	 * Event's equality.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj != null && obj instanceof VerificationEvent) {
			final VerificationEvent event = (VerificationEvent) obj;
			if ((event.mVerificationUid != null && this.mVerificationUid != null) && (event.mVerificationUid.equals(this.mVerificationUid))) {
				return true;
			}
		}
		return super.equals(obj);
	}
}
