/*
 * Fetches the minimum and maximum transfer amounts for a phone-funded transfer to a service
 * reference; the body carries only the reference. It shares its endpoint and P2P_LIMITS_RESULT
 * with RequestP2PLimitsEvent, which sends a card-funded limits body instead. The limits and the
 * error message are copied into string params for the caller.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFromPhoneLimitsRequest;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferLimitsResponse;

public class P2PTransferPhoneLimitsEvent extends AbstractP2PEvent {

	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/transfer/limits";

	public P2PTransferPhoneLimitsEvent(String serviceReference) {
		TsmP2pTransferFromPhoneLimitsRequest request = new TsmP2pTransferFromPhoneLimitsRequest();
		request.setToServiceReference(serviceReference);

		setData(GsonInstance.getGson().toJson(request).getBytes());
	}

	@Override
	public ServiceResultId getResultCode() {
		// Same result id as RequestP2PLimitsEvent, so a listener cannot tell the two apart by this
		// code alone.
		return ServiceResultId.P2P_LIMITS_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// An empty body makes Gson return null, and null is then returned without params.
		TsmP2pTransferLimitsResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferLimitsResponse.class);
		
		if (clientResponse != null) {
			// Both bounds pass through String.valueOf, so a null bound object shows up as "null".
			clientResponse.addParam("maxAmount", String.valueOf(clientResponse.getMaxAmount()));
			clientResponse.addParam("minAmount", String.valueOf(clientResponse.getMinAmount()));
			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
		}
		
		return clientResponse;
	}

	@Override
	public ServerResponse execute() throws Exception {
		// POST_URL is set first because sendRequest reads it.
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}
}
