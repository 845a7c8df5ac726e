/*
 * Fetches the minimum and maximum amounts for a card-funded transfer to a service reference,
 * sending only the reference in a card-limits body. It shares its path and result id with
 * P2PTransferPhoneLimitsEvent. The reply is exposed through the maxAmount, minAmount and
 * errorMessage params.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFromCardLimitsRequest;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferLimitsResponse;

public class RequestP2PLimitsEvent extends AbstractP2PEvent {

	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/transfer/limits";

	public RequestP2PLimitsEvent(String serviceReference) {
		TsmP2pTransferFromCardLimitsRequest request = new TsmP2pTransferFromCardLimitsRequest();

		request.setToServiceReference(serviceReference);
		// Serialized with Gson and encoded with the platform default charset.
		setData(GsonInstance.getGson().toJson(request).getBytes());
	}

	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.P2P_LIMITS_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// Gson returns null for an empty body; null is passed back without params.
		TsmP2pTransferLimitsResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferLimitsResponse.class);

		if (clientResponse != null) {
			// A null bound object becomes the text "null" through String.valueOf.
			clientResponse.addParam("maxAmount", String.valueOf(clientResponse.getMaxAmount()));
			clientResponse.addParam("minAmount", String.valueOf(clientResponse.getMinAmount()));
			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
		}

		return clientResponse;
	}

	@Override
	public ServerResponse execute() throws Exception {
		// POST_URL is assigned first because sendRequest reads it.
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}
}
