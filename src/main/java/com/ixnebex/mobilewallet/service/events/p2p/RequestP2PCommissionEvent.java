/*
 * Requests the fee for a transfer funded by full card data. The AbstractP2PEvent constructor
 * builds and serializes the card-transfer body, including the expiry-year reduction. execute posts
 * it to the fee endpoint, and the fee response is turned into params named currency, fee,
 * maxAmount, minAmount and errorMessage.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFeeResponse;

public class RequestP2PCommissionEvent extends AbstractP2PEvent {

	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/fee/get";

	public RequestP2PCommissionEvent(String serviceReference, String PAN, String expiryMonth, String expiryYear,
			String CVV, String amount, String currency) {
		// NumberFormatException from parsing amount or expiryYear surfaces from this call.
		super(serviceReference, PAN, expiryMonth, expiryYear, CVV, amount, currency);
	}
	
	@Override
	public ServerResponse execute() throws Exception {
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}

	@Override
	public ServiceResultId getResultCode() {
		// Same result id as P2PPhoneComissionEvent, even though the funding source differs.
		return ServiceResultId.P2P_COMISSION_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		TsmP2pTransferFeeResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferFeeResponse.class);

		if (clientResponse != null) {
			// The currency param carries the fee currency from the reply, not the currency sent in
			// the request.
			clientResponse.addParam("currency", clientResponse.getFeeCurrency());
			clientResponse.addParam("fee", String.valueOf(clientResponse.getFee()));
			clientResponse.addParam("maxAmount", String.valueOf(clientResponse.getMaxAmount()));
			clientResponse.addParam("minAmount", String.valueOf(clientResponse.getMinAmount()));
			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
		}

		return clientResponse;
	}
}
