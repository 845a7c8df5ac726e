/*
 * HTTP response that keeps the status code and raw body, and parses the body as JSON with the
 * shared Gson instance whenever a ServerResponse is requested. The constructor stores a
 * ServerResponse wrapping a null VerifiableClientResponse, and both getters return it when there
 * is no body.
 */
package com.ixnebex.mobilewallet.connectivity;

import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;

public class SimpleHttpResponse extends SimpleResponse {

	/**
	 * Shared constants with a null body, so their getServerResponse always returns the fallback
	 * that wraps null.
	 */
	public static final SimpleHttpResponse DEFAULT_ERROR_RESPONSE = new SimpleHttpResponse(500, null);
	public static final SimpleHttpResponse DEFAULT_SUCCESS_RESPONSE = new SimpleHttpResponse(200, null);

	public SimpleHttpResponse(int httpResponseCode, byte[] body) {
		super(httpResponseCode, body, new ServerResponse((VerifiableClientResponse)null));
	}

	@Override
	public ServerResponse getServerResponse() {
		// Parses on every call without caching, decoding the bytes with the platform default
		// charset.
		return getBody() != null ? new ServerResponse(GsonInstance.getGson().fromJson(new String(getBody()), VerifiableClientResponse.class)) : super.getServerResponse();
	}

	@Override
	public ServerResponse getServerResponse(Class<? extends BinaryProtocolMessage> serverResponseClass) {
		// Same as above, but parses into the given message class.
		return getBody() != null ? new ServerResponse(GsonInstance.getGson().fromJson(new String(getBody()), serverResponseClass)) : super.getServerResponse(serverResponseClass);
	}

}
