/*
 * Sends a peer-to-peer transfer call as a JSON POST and turns the reply into a
 * BinaryProtocolMessage wrapped in a ServerResponse. A subclass fills the body with setData in its
 * constructor, assigns POST_URL, then calls sendRequest. sendRequest posts the body and checks the
 * HTTP status. It then lets the subclass parse the body through createFormattedResponse and sorts
 * the reply by type and code. The accepted code is kept in mCode, so getResponseCode reflects the
 * last completed sendRequest and reads OK before any call.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.math.BigDecimal;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFromCardRequest;

public abstract class AbstractP2PEvent extends Event {

	/**
	 * Holds the last accepted reply code; checkCommon and checkService overwrite it, and a code
	 * they do not accept throws instead of changing it.
	 */
	private ContentResponseCode mCode = CommonContentResponseCode.OK;

	public AbstractP2PEvent() {
	}

	/**
	 * Builds a card-to-service transfer body from raw card fields; amount must parse as a
	 * BigDecimal and expiryYear as an integer, or the constructor throws NumberFormatException
	 * before setData runs.
	 */
	public AbstractP2PEvent(String serviceReference,String PAN, String expiryMonth, String expiryYear, String CVV,
						  String amount, String currency) {
		TsmP2pTransferFromCardRequest request = new TsmP2pTransferFromCardRequest();

		request.setExpMonth(expiryMonth);
		// the backend expects a two-digit expiry year
		request.setExpYear(Integer.toString( Integer.valueOf(expiryYear) % 100));
		request.setToServiceReference(serviceReference);
		request.setFromPan(PAN);
		request.setAmount(new BigDecimal(amount));
		request.setFromCvv(CVV);
		request.setCurrency(currency);

		// getBytes() with no charset argument encodes with the platform default charset.
		setData(GsonInstance.getGson().toJson(request).getBytes());
	}

	@Override
	public ServerResponse sendRequest() throws Exception {

		// POST_URL is read here, so a subclass's execute must assign it before calling
		// sendRequest.
		SimpleHttpRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, POST_URL, getData());
		if (getSessionId() != null) {
			request.addHeader(new Header("wallet-session", getSessionId()));
		}
		SimpleAuthorizeHttpConnection connector = new SimpleAuthorizeHttpConnection();
		SimpleResponse response = null;

		try {
			// The wallet-id header is sent in both branches, with an empty value when no wallet id
			// is known, while wallet-session is added only when a session id exists.
			if (getWalletId() != null) {
				request.addHeader(new Header("wallet-id", getWalletId()));
			} else
				request.addHeader(new Header("wallet-id", ""));

			response = getResponse(connector, request);
			// A status rejected by the inherited checkResponse(int) check becomes an IOException;
			// the finally block still releases the connector.
			if (!checkResponse(response.getHttpResponseCode())) {
				throw new IOException();
			}

		} finally {
			// The connector is released before parsing, so createFormattedResponse works only on
			// the already-read SimpleResponse.
			connector.release();
		}
		BinaryProtocolMessage clientResponse = createFormattedResponse(response);

		ServerResponse resp = new ServerResponse(clientResponse);
		// Runs after parsing, so a rejected type or code throws instead of returning; an accepted
		// one is stored in mCode.
		checkResponse(resp);
		return resp;
	}

	/**
	 * Routes by reply type: COMMON and SERVICE codes each go to their own check, and any other
	 * type throws an IOException naming it.
	 */
	private void checkResponse(ServerResponse resp) throws IOException {
		TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
		switch (type) {
			case COMMON:
				checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
				break;
			case SERVICE:
				checkService(ServiceResponseCode.find(resp.getResponseCode()));
				break;
			default:
				throw new IOException("unknown answer type: " + type);
		}
	}

	/**
	 * Only SERVICE_TEMPORARY_UNAVAILABLE is accepted; it is stored rather than thrown, so callers
	 * see it through getResponseCode.
	 */
	private void checkService(ServiceResponseCode code) throws IOException {
		switch (code) {
			case SERVICE_TEMPORARY_UNAVAILABLE:
				mCode = code;
				break;
			default:
				throw new IOException("unknown service answer code: " + code);
		}
	}

	/**
	 * OK and UNKNOWN_ERROR are both stored without throwing, so a caller must read getResponseCode
	 * to tell them apart after sendRequest returns.
	 */
	private void checkCommon(CommonContentResponseCode code) throws IOException {
		switch (code) {
			case OK:
			case UNKNOWN_ERROR:
				mCode = code;
				break;
			default:
				throw new IOException("unknown cmmon answer code: " + code);
		}
	}

	@Override
	public ContentResponseCode getResponseCode() {
		return mCode;
	}

	/**
	 * Turns the raw HTTP reply into the message the ServerResponse wraps; the implementations in
	 * this package deserialize the JSON body with Gson and return null when Gson yields nothing.
	 */
	protected abstract BinaryProtocolMessage createFormattedResponse(SimpleResponse response);
}
