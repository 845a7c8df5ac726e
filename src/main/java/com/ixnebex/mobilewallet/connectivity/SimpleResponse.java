/*
 * Holds a status code, a raw body and a ServerResponse that is fixed at construction or replaced
 * through setServerResponse.
 */
package com.ixnebex.mobilewallet.connectivity;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;

public class SimpleResponse {

	private byte[] mBody;
	private ServerResponse mServerResoponse;

	private int mHttpResponseCode;

	public SimpleResponse(int httpResponseCode, byte[] body, ServerResponse serverResponse) {
		mHttpResponseCode = httpResponseCode;
		mServerResoponse = serverResponse;
		mBody = body;
	}

	public int getHttpResponseCode() {
		return mHttpResponseCode;
	}

	public ServerResponse getServerResponse() {
		return mServerResoponse;
	}

	public void setServerResponse(ServerResponse sr){
		mServerResoponse = sr;
	}

	public byte[] getBody() {
		return mBody;
	}

	/**
	 * Ignores the class and returns the stored ServerResponse; SimpleHttpResponse overrides this
	 * to parse the body into the given class.
	 */
	public ServerResponse getServerResponse(Class<? extends BinaryProtocolMessage> messageClass) {
		return getServerResponse();
	}
}
